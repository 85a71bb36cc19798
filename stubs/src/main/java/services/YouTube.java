/*
 * Part of the web services stand-in (see Services): YouTube's data API, version 2, on
 * gdata.youtube.com and uploads.gdata.youtube.com, for the users that Google's ClientLogin signed
 * in for "youtube". It keeps each user's videos and answers in Atom: the signed-in user's profile
 * (/feeds/api/users/default), the user's uploads feed with paging (start-index, max-results), one
 * video's entry, its update (PUT), its deletion and the upload (a multipart/related POST of the
 * entry and the file).
 */
package services;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YouTube implements Services.Service {

    static final String MEDIA = "http://search.yahoo.com/mrss/";
    static final String YT = "http://gdata.youtube.com/schemas/2007";
    static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom' xmlns:media='" + MEDIA
            + "' xmlns:yt='" + YT + "' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'";
    private static final Pattern PATH = Pattern.compile("/feeds/api/users/([^/]+)(/uploads(?:/([^/]+))?)?");

    /** A video and its settings. */
    public static class Video {
        public final String id;
        public final String user;
        public final byte[] data;
        public volatile String title;
        public volatile String description;
        public volatile String keywords;
        public volatile String category;
        public volatile String location;
        public volatile boolean isPrivate;
        public volatile boolean noEmbed;

        private static final AtomicInteger lastId = new AtomicInteger();

        Video(String user, byte[] data) {
            // The ids here come from one counter shared by all users: the first video made is
            // vid00000001. Real YouTube video ids are 11-character strings.
            this.id = String.format("vid%08d", lastId.incrementAndGet());
            this.user = user;
            this.data = data;
        }
    }

    /** The videos, in the order they came. */
    public final List<Video> videos = Collections.synchronizedList(new ArrayList<>());

    private final Services services;

    YouTube(Services services) {
        this.services = services;
    }

    /** Adds a video of the user, without settings. */
    public Video add(String user, byte[] data) {
        Video video = new Video(user, data);
        videos.add(video);
        return video;
    }

    public void handle(Exchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.path());
        if (!path.matches()) {
            exchange.reply(404, "text/plain", "not found");
            return;
        }
        // Here every request needs a youtube ClientLogin token and may only reach the signed-in
        // user's own feeds. The real API also served a user's profile and uploads feed to anyone
        // without signing in.
        Google.User user = services.google.user(exchange.header("Authorization"), "youtube");
        if (user == null) {
            exchange.reply(401, "text/plain", "Token invalid");
            return;
        }
        String login = user.login();
        if (!path.group(1).equals("default") && !path.group(1).equals(login)) {
            exchange.reply(403, "text/plain", "not the signed-in user");
            return;
        }
        String method = exchange.method();
        String id = path.group(3);
        Video video = id == null ? null : find(login, id);
        if (path.group(2) == null && method.equals("GET")) {
            // This profile holds only the id, the author and the user name, while the real profile
            // entry carried many more fields.
            exchange.reply(200, "application/atom+xml", "<entry" + NAMESPACES + "><id>tag:youtube.com,2008:user:"
                    + Exchange.xml(login) + "</id><author><name>" + Exchange.xml(login) + "</name></author><yt:username>"
                    + Exchange.xml(login) + "</yt:username></entry>");
        } else if (path.group(2) != null && id == null && method.equals("GET")) {
            feed(exchange, login);
        } else if (path.group(2) != null && id == null && method.equals("POST")) {
            upload(exchange, login);
        } else if (video == null) {
            exchange.reply(404, "text/plain", "Video not found");
        } else if (method.equals("GET")) {
            exchange.reply(200, "application/atom+xml", entry(video));
        } else if (method.equals("PUT")) {
            if (read(video, exchange.body())) {
                exchange.reply(200, "application/atom+xml", entry(video));
            } else {
                exchange.reply(400, "text/plain", "Invalid entry");
            }
        } else if (method.equals("DELETE")) {
            videos.remove(video);
            exchange.reply(200, "text/plain", "");
        } else {
            exchange.reply(405, "text/plain", "method not allowed");
        }
    }

    /** One page of the user's videos: start-index is 1-based, max-results at most 50. */
    private void feed(Exchange exchange, String login) throws IOException {
        Map<String, String> query = exchange.query();
        int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
        int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
        if (start < 1 || max < 0 || max > 50) {
            exchange.reply(400, "text/plain", "Invalid start-index or max-results");
            return;
        }
        List<Video> own = new ArrayList<>();
        synchronized (videos) {
            for (Video video : videos) {
                if (video.user.equals(login)) {
                    own.add(video);
                }
            }
        }
        StringBuilder feed = new StringBuilder("<feed" + NAMESPACES + "><id>tag:youtube.com,2008:user:")
                .append(Exchange.xml(login)).append(":uploads</id><title>Uploads by ").append(Exchange.xml(login))
                .append("</title>");
        int end = Math.min(own.size(), start - 1 + max);
        if (end < own.size()) {
            feed.append("<link rel='next' type='application/atom+xml' href='http://gdata.youtube.com/feeds/api/users/")
                    .append(Exchange.xml(login)).append("/uploads?start-index=").append(end + 1)
                    .append("&amp;max-results=").append(max).append("'/>");
        }
        feed.append("<openSearch:totalResults>").append(own.size()).append("</openSearch:totalResults>")
                .append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>")
                .append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>");
        for (int i = start - 1; i < end; i++) {
            feed.append(entry(own.get(i)));
        }
        exchange.reply(200, "application/atom+xml", feed.append("</feed>").toString());
    }

    /** One upload at a time: the entry's settings and the file, answered with the new entry. */
    private synchronized void upload(Exchange exchange, String login) throws IOException {
        List<Exchange.Part> parts = String.valueOf(exchange.header("Content-Type")).startsWith("multipart/related")
                ? exchange.parts() : List.of();
        Video video = new Video(login, parts.size() == 2 ? parts.get(1).data() : new byte[0]);
        // Any category text is taken here, while the real API refused category terms that were not
        // in its category list.
        if (video.data.length == 0 || !read(video, parts.get(0).data()) || video.category == null) {
            exchange.reply(400, "text/plain", "Invalid upload");
            return;
        }
        videos.add(video);
        exchange.reply(201, "application/atom+xml", entry(video));
    }

    /** The user's video of the id, or null. */
    private Video find(String login, String id) {
        synchronized (videos) {
            for (Video video : videos) {
                if (video.id.equals(id) && video.user.equals(login)) {
                    return video;
                }
            }
        }
        return null;
    }

    /** Sets the video's settings from an Atom entry; false if it is no entry with a title. */
    private static boolean read(Video video, byte[] xml) {
        Element entry;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            entry = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            return false;
        }
        String title = text(entry, MEDIA, "title");
        if (!"entry".equals(entry.getLocalName()) || title == null) {
            return false;
        }
        video.title = title;
        video.description = text(entry, MEDIA, "description");
        video.keywords = text(entry, MEDIA, "keywords");
        video.category = text(entry, MEDIA, "category");
        video.location = text(entry, YT, "location");
        video.isPrivate = text(entry, YT, "private") != null;
        video.noEmbed = text(entry, YT, "noembed") != null;
        return true;
    }

    private static String text(Element element, String namespace, String name) {
        NodeList found = element.getElementsByTagNameNS(namespace, name);
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    /**
     * The entry holds only these elements, while the real API's entries also carried published and
     * updated times, content, statistics and more.
     */
    private static String entry(Video video) {
        String id = Exchange.xml(video.id);
        String user = Exchange.xml(video.user);
        return "<entry" + NAMESPACES + "><id>tag:youtube.com,2008:video:" + id + "</id><title>"
                + Exchange.xml(video.title) + "</title>"
                + "<link rel='alternate' type='text/html' href='http://www.youtube.com/watch?v=" + id + "'/>"
                + "<link rel='edit' href='http://gdata.youtube.com/feeds/api/users/" + user + "/uploads/" + id + "'/>"
                + "<author><name>" + user + "</name></author><media:group>"
                + "<media:title type='plain'>" + Exchange.xml(video.title) + "</media:title>"
                + "<media:description type='plain'>" + Exchange.xml(video.description) + "</media:description>"
                + "<media:keywords>" + Exchange.xml(video.keywords) + "</media:keywords>"
                + "<media:category scheme='http://gdata.youtube.com/schemas/2007/categories.cat'>"
                + Exchange.xml(video.category) + "</media:category>"
                + "<media:thumbnail url='http://i.ytimg.com/vi/" + id + "/default.jpg' height='90' width='120'/>"
                + (video.isPrivate ? "<yt:private/>" : "") + "<yt:videoid>" + id + "</yt:videoid></media:group>"
                + (video.location != null ? "<yt:location>" + Exchange.xml(video.location) + "</yt:location>" : "")
                + (video.noEmbed ? "<yt:noembed/>" : "") + "</entry>";
    }
}
