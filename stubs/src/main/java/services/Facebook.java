/*
 * Part of the web services stand-in (see Services): Facebook's REST API (version 1.0, XML
 * replies) at https://api.facebook.com/restserver.php, and its video upload at
 * http://api-video.facebook.com/restserver.php. auth.login is a plain sign-in stand-in: an
 * account the program was started with gets a session key, its uid and a session secret; others
 * get error 401. Each call must carry the API key (else error 101) and its signature, the MD5 of
 * its other parameters in key order and the secret (else error 104); all calls but auth.login
 * need a session (else error 102). Albums, photos, comments and videos are kept in memory; a user
 * gets a profile pictures album at the first sign-in. A photo's image is served over plain HTTP at
 * its src_big (as uploaded), src (130 pixels) and src_small (75 pixels) URLs.
 */
package services;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Facebook implements Services.Service {

    static final String API_KEY = "YOUR_FACEBOOK_API_KEY";
    static final String APP_SECRET = "YOUR_FACEBOOK_SECRET_KEY";
    static final String PHOTO_URL = "http://api.facebook.com/photos/";

    public record Session(String login, String uid, String secret) {
    }

    public static final class Album {
        public final String aid;
        public final String owner;
        public final long created;
        public final boolean profile;
        public String name;
        public String description = "";
        public String location = "";
        public String visible;
        public long modified;

        Album(String aid, String owner, boolean profile, String name, String visible) {
            this.aid = aid;
            this.owner = owner;
            this.profile = profile;
            this.name = name;
            this.visible = visible;
            this.created = this.modified = System.currentTimeMillis() / 1000;
        }
    }

    public static final class Photo {
        public final String pid;
        public final String aid;
        public final String owner;
        public final String contentType;
        public final byte[] data;
        public final long created = System.currentTimeMillis() / 1000;
        public String caption;

        Photo(String pid, String aid, String owner, String caption, String contentType, byte[] data) {
            this.pid = pid;
            this.aid = aid;
            this.owner = owner;
            this.caption = caption;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public record Comment(String pid, String from, String body, long time) {
    }

    public record Video(String vid, String title, String description, String contentType, byte[] data) {
    }

    /** Albums, photos, comments and videos, each in the order they were made. */
    public final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Photo> photos = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Comment> comments = Collections.synchronizedList(new ArrayList<>());
    public final List<Video> videos = Collections.synchronizedList(new ArrayList<>());

    /** Session key to its session. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private final Services services;

    /**
     * Albums, photos and videos all take their ids from this one counter, so the first thing made
     * gets 1001 and the next gets 1002, whatever its kind.
     */
    private long lastId = 1000;

    /** An error reply of the API. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Facebook(Services services) {
        this.services = services;
    }

    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (exchange.method().equals("GET") && path.startsWith("/photos/")) {
            image(exchange);
        } else if (exchange.method().equals("POST") && path.equals("/restserver.php")) {
            Map<String, String> params = new HashMap<>();
            Exchange.Part file = null;
            if (String.valueOf(exchange.header("Content-Type")).startsWith("multipart/")) {
                for (Exchange.Part part : exchange.parts()) {
                    if (part.disposition("filename") != null) {
                        file = part;
                    } else {
                        params.put(part.disposition("name"), part.text());
                    }
                }
            } else {
                params = exchange.form();
            }
            if (file != null) {
                upload(exchange, params, file);
            } else {
                exchange.reply(200, "text/xml", call(params, null));
            }
        } else {
            exchange.reply(404, "text/plain", "not found");
        }
    }

    /** One upload at a time. */
    synchronized void upload(Exchange exchange, Map<String, String> params, Exchange.Part file) throws IOException {
        exchange.reply(200, "text/xml", call(params, file));
    }

    /** One image at a time: "<pid>_n.jpg" as uploaded, "_a" 130 pixels, "_s" 75 pixels. */
    synchronized void image(Exchange exchange) throws IOException {
        String name = exchange.path().substring("/photos/".length());
        // The last six characters, such as _n.jpg, are cut off to get the pid, so
        // photos/1003_s.jpg looks up 1003 and is served at 75 pixels on its longer side.
        Photo photo = name.length() > 6 ? photos.get(name.substring(0, name.length() - 6)) : null;
        int size = name.endsWith("_s.jpg") ? 75 : name.endsWith("_a.jpg") ? 130 : name.endsWith("_n.jpg") ? 0 : -1;
        if (photo == null || size < 0) {
            exchange.reply(404, "text/plain", "not found");
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo.data));
        // The image goes out as uploaded when the original is asked for, when ImageIO cannot read
        // it, or when its longer side is already no larger than the size asked for.
        if (size == 0 || image == null || Math.max(image.getWidth(), image.getHeight()) <= size) {
            exchange.reply(200, String.valueOf(photo.contentType), photo.data);
            return;
        }
        // Example: an 800 by 600 image asked for at 130 gets scale 0.1625 and becomes 130 by 97,
        // and the max with 1 keeps a very thin image at least one pixel across.
        double scale = (double) size / Math.max(image.getWidth(), image.getHeight());
        BufferedImage scaled = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        exchange.reply(200, "image/jpeg", out.toByteArray());
    }

    /** Runs an API call; its reply, or the error reply. */
    private String call(Map<String, String> p, Exchange.Part file) {
        String method = String.valueOf(p.get("method")).replaceFirst("^facebook\\.", "");
        String root = method.replace('.', '_') + "_response";
        try {
            // Every API call locks albums here, so only one call at a time reads and changes the
            // albums, photos and comments.
            synchronized (albums) {
                // The session is looked up before the checks so that the signature below uses that
                // session's secret, while auth.login has no session and is signed with the app
                // secret.
                Session session = method.equals("auth.login") ? null : sessions.get(String.valueOf(p.get("session_key")));
                if (!API_KEY.equals(p.get("api_key"))) {
                    throw new ApiError(101, "Invalid API key");
                }
                if (session == null && !method.equals("auth.login")) {
                    throw new ApiError(102, "Session key invalid or no longer valid");
                }
                if (!signature(p, session == null ? APP_SECRET : session.secret()).equals(p.get("sig"))) {
                    throw new ApiError(104, "Incorrect signature");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">"
                        + run(method, p, session, file) + "</" + root + ">";
            }
        } catch (ApiError e) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error_response><error_code>" + e.code
                    + "</error_code><error_msg>" + Exchange.xml(e.getMessage()) + "</error_msg></error_response>";
        }
    }

    private String run(String method, Map<String, String> p, Session session, Exchange.Part file) throws ApiError {
        switch (method) {
            case "auth.login": {
                String login = String.valueOf(p.get("email"));
                if (!String.valueOf(p.get("password")).equals(services.accounts.get(login))) {
                    throw new ApiError(401, "Incorrect email or password");
                }
                String uid = uid(login);
                // A user who owns no album gets a new profile pictures album, which happens at the
                // first sign-in and again after all of that user's albums are deleted.
                if (albums.values().stream().noneMatch(a -> a.owner.equals(uid))) {
                    Album profile = new Album(nextId(), uid, true, "Profile Pictures", "everyone");
                    albums.put(profile.aid, profile);
                }
                Session created = new Session(login, uid, hex());
                // The session key is 32 random hex digits, a dash and the uid, as in a key ending
                // -1000, and the session secret is another 32 random hex digits.
                String key = hex() + "-" + uid;
                sessions.put(key, created);
                return "<session_key>" + key + "</session_key><uid>" + uid + "</uid><expires>0</expires><secret>"
                        + created.secret() + "</secret>";
            }
            case "users.getInfo": {
                List<String> fields = list(p.get("fields"));
                StringBuilder users = new StringBuilder();
                for (String uid : list(p.get("uids"))) {
                    for (String login : services.accounts.keySet()) {
                        if (uid(login).equals(uid)) {
                            users.append("<user><uid>").append(uid).append("</uid>");
                            field(users, fields, "name", login);
                            field(users, fields, "first_name", login.replaceFirst("@.*", ""));
                            field(users, fields, "locale", "en_US");
                            users.append("</user>");
                        }
                    }
                }
                return users.toString();
            }
            case "photos.getAlbums": {
                List<String> aids = p.containsKey("aids") ? list(p.get("aids")) : null;
                StringBuilder list = new StringBuilder();
                for (Album album : albums.values()) {
                    if (album.owner.equals(session.uid()) && (aids == null || aids.contains(album.aid))) {
                        list.append("<album>").append(album(album)).append("</album>");
                    }
                }
                return list.toString();
            }
            case "photos.get": {
                List<String> pids = list(p.get("pids"));
                if (!p.containsKey("aid") && pids.isEmpty()) {
                    throw new ApiError(100, "Invalid parameter");
                }
                StringBuilder list = new StringBuilder();
                for (Photo photo : photos.values()) {
                    // A photo matches by album or by pid, so a call that gives both returns the
                    // photos that match either.
                    if (photo.aid.equals(p.get("aid")) || pids.contains(photo.pid)) {
                        list.append("<photo>").append(photo(photo)).append("</photo>");
                    }
                }
                return list.toString();
            }
            case "photos.getComments": {
                photo(p.get("pid"), null);
                StringBuilder list = new StringBuilder();
                for (Comment comment : comments) {
                    if (comment.pid().equals(p.get("pid"))) {
                        list.append("<photo_comment><pid>").append(comment.pid()).append("</pid><from>")
                                .append(comment.from()).append("</from><time>").append(comment.time())
                                .append("</time><body>").append(Exchange.xml(comment.body())).append("</body></photo_comment>");
                    }
                }
                return list.toString();
            }
            case "photos.createAlbum": {
                Album album = new Album(nextId(), session.uid(), false, required(p, "name"), p.getOrDefault("visible", "everyone"));
                album.description = p.getOrDefault("description", "");
                album.location = p.getOrDefault("location", "");
                albums.put(album.aid, album);
                return album(album);
            }
            case "photos.addComment":
                photo(p.get("pid"), null);
                comments.add(new Comment(p.get("pid"), session.uid(), required(p, "body"), System.currentTimeMillis() / 1000));
                return "1";
            case "photos.editAlbum": {
                Album album = album(p.get("aid"), session);
                album.name = required(p, "name");
                album.description = p.getOrDefault("description", album.description);
                album.location = p.getOrDefault("location", album.location);
                album.modified = System.currentTimeMillis() / 1000;
                return "1";
            }
            case "photos.editPhoto":
                photo(p.get("pid"), session).caption = p.getOrDefault("caption", "");
                return "1";
            case "photos.deleteAlbum": {
                String aid = album(p.get("aid"), session).aid;
                albums.remove(aid);
                photos.values().removeIf(photo -> photo.aid.equals(aid));
                // Comments are kept only for photos that still exist, which drops those of the
                // deleted album's photos.
                comments.removeIf(comment -> !photos.containsKey(comment.pid()));
                return "1";
            }
            case "photos.deletePhoto": {
                Photo photo = photos.get(String.valueOf(p.get("pid")));
                if (photo == null || !photo.owner.equals(session.uid())) {
                    return "0";
                }
                photos.remove(photo.pid);
                comments.removeIf(comment -> comment.pid().equals(photo.pid));
                return "1";
            }
            case "photos.upload": {
                String aid = album(p.get("aid"), session).aid;
                if (file == null || file.data().length == 0) {
                    throw new ApiError(324, "Missing or invalid image file");
                }
                Photo photo = new Photo(nextId(), aid, session.uid(), p.getOrDefault("caption", ""),
                        file.headers().get("content-type"), file.data());
                photos.put(photo.pid, photo);
                return photo(photo);
            }
            case "video.upload": {
                if (file == null || file.data().length == 0) {
                    throw new ApiError(351, "Video file was corrupt or invalid");
                }
                Video video = new Video(nextId(), p.getOrDefault("title", ""), p.getOrDefault("description", ""),
                        file.headers().get("content-type"), file.data());
                videos.add(video);
                return "<vid>" + video.vid() + "</vid><title>" + Exchange.xml(video.title()) + "</title><description>"
                        + Exchange.xml(video.description()) + "</description><link>"
                        + "http://www.facebook.com/video/video.php?v=" + video.vid() + "</link>";
            }
            default:
                throw new ApiError(3, "Unknown method");
        }
    }

    /** The uid of an account: 1000 and its index. */
    String uid(String login) {
        // Example: with accounts a, b and c in the map's key order, b gets 1001, and a login not
        // among them gets 999, because indexOf returns -1.
        return Integer.toString(1000 + new ArrayList<>(services.accounts.keySet()).indexOf(login));
    }

    /** The fields of an album's XML; its cover is its first photo. */
    private String album(Album album) {
        List<Photo> inAlbum = photos.values().stream().filter(photo -> photo.aid.equals(album.aid)).toList();
        // The profile pictures album's link names it with the album id -3.
        String link = "http://www.facebook.com/album.php?aid=" + (album.profile ? "-3" : album.aid) + "&id=" + album.owner;
        return "<aid>" + album.aid + "</aid><cover_pid>" + (inAlbum.isEmpty() ? "0" : inAlbum.get(0).pid)
                + "</cover_pid><owner>" + album.owner + "</owner><name>" + Exchange.xml(album.name) + "</name><created>"
                + album.created + "</created><modified>" + album.modified + "</modified><description>"
                + Exchange.xml(album.description) + "</description><location>" + Exchange.xml(album.location)
                + "</location><link>" + Exchange.xml(link) + "</link><size>" + inAlbum.size() + "</size><visible>"
                + album.visible + "</visible>";
    }

    private static String photo(Photo photo) {
        return "<pid>" + photo.pid + "</pid><aid>" + photo.aid + "</aid><owner>" + photo.owner + "</owner><src>"
                + PHOTO_URL + photo.pid + "_a.jpg</src><src_big>" + PHOTO_URL + photo.pid + "_n.jpg</src_big><src_small>"
                + PHOTO_URL + photo.pid + "_s.jpg</src_small><link>"
                + Exchange.xml("http://www.facebook.com/photo.php?pid=" + photo.pid + "&id=" + photo.owner)
                + "</link><caption>" + Exchange.xml(photo.caption) + "</caption><created>" + photo.created + "</created>";
    }

    /** The user's album of that id. */
    private Album album(String aid, Session session) throws ApiError {
        Album album = albums.get(String.valueOf(aid));
        if (album == null || !album.owner.equals(session.uid())) {
            throw new ApiError(120, "Invalid album id");
        }
        return album;
    }

    /** The photo of that id; if a session is given, one of its user's. */
    private Photo photo(String pid, Session session) throws ApiError {
        Photo photo = photos.get(String.valueOf(pid));
        if (photo == null || session != null && !photo.owner.equals(session.uid())) {
            throw new ApiError(121, "Invalid photo id");
        }
        return photo;
    }

    private static String required(Map<String, String> p, String name) throws ApiError {
        String value = p.get(name);
        if (value == null || value.isBlank()) {
            throw new ApiError(100, "Invalid parameter: " + name);
        }
        return value;
    }

    private static void field(StringBuilder xml, List<String> fields, String name, String value) {
        if (fields.contains(name)) {
            xml.append('<').append(name).append('>').append(Exchange.xml(value)).append("</").append(name).append('>');
        }
    }

    /** The items of a comma separated list. */
    private static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        // An absent list gives no items, and empty items, such as the middle one of "1,,2", are
        // skipped.
        for (String item : String.valueOf(text == null ? "" : text).split(",")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    private synchronized String nextId() {
        return Long.toString(++lastId);
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The lower-case hex MD5 of the parameters but sig, as key=value in key order, and the secret. */
    static String signature(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        // Example: method=x, api_key=k and sig=s with secret t are hashed as api_key=kmethod=xt,
        // because the TreeMap sorts the keys and sig is left out.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("sig")) {
                text.append(param.getKey()).append('=').append(param.getValue());
            }
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // The %032x format pads with leading zeros, so a digest that starts with zero bits
            // still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
