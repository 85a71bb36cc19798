/*
 * Runs each job of the Facebook suite end to end. The suite is started once from its JAD, and each
 * test sends invocations to it as another application would. Results are checked both in the
 * response attributes and in the albums, photos, comments and videos the Facebook service object
 * holds. Accounts and input files are made once for the class, and the service's stored items are
 * cleared before each test. Helpers wrap sending, signing in, adding an album and uploading;
 * invoke and await split a send so a cancel can go in between.
 */
package com.sonyericsson.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Example;
import host.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import services.Facebook;
import services.Services;

/**
 * Each job of the Facebook suite, started from its JAD, against the service stand-in.
 */
public class FacebookJobsTest {

    static final String JAD = "target/facebook.jad";
    static final String ALICE = "alice@example.com";
    /**
     * A 252-character login: 240 letters plus the 12-character domain.
     */
    static final String LONG_LOGIN = "a".repeat(240) + "@example.com";
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    static Services services;
    static Facebook facebook;

    @BeforeClass
    public static void start() throws Exception {
        // Each account is login=password; bob's password holds '&' and '+', which the sign-in must
        // carry through encoding.
        services = Services.start(ALICE + "=secret", "bob@example.com=p&w+1", LONG_LOGIN + "=secret");
        facebook = services.facebook;
        new File(ROOT, "wa").mkdirs();
        writeJpeg("in/big.jpg", 2000, 1000);
        writeJpeg("in/small.jpg", 200, 100);
        // Seed 1 makes the 30000 random bytes the same on every run. The same bytes are written
        // under .mp4 and .nsv, so only the extension differs.
        byte[] clip = new byte[30000];
        new java.util.Random(1).nextBytes(clip);
        Files.write(new File(ROOT, "in/clip.mp4").toPath(), clip);
        Files.write(new File(ROOT, "in/clip.nsv").toPath(), clip);
        Files.write(new File(ROOT, "in/empty.mp4").toPath(), new byte[0]);
        // The suite is started once for the whole class; tests that need a session sign in first.
        Example.start(JAD);
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    /**
     * Empties albums, photos, comments and videos on the service before each test, so counts and
     * first-element checks start from nothing.
     */
    @Before
    public void clear() {
        facebook.albums.clear();
        facebook.photos.clear();
        facebook.comments.clear();
        facebook.videos.clear();
    }

    /**
     * Writes a black JPEG of the given size under ROOT, creating its folders as needed.
     */
    static void writeJpeg(String path, int width, int height) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    static Response send(String action, String... args) throws Exception {
        // Waits up to 30000 ms. A job that fails still answers with status OK and reports the
        // failure in its result attribute, which callers check.
        Invocation response = Example.send(JAD, action, "file:///c/wa/", args, 30000);
        assertEquals(Invocation.OK, response.getStatus());
        return new Response(response);
    }

    static void signIn(String login, String password) throws Exception {
        assertEquals("authorized", send("sign-in", "user:login=" + login, "user:password=" + password).main.get("auth:status"));
    }

    static String profileAlbumId() {
        // Throws if no album has the profile flag.
        return facebook.albums.values().stream().filter(album -> album.profile).findFirst().get().aid;
    }

    static String addAlbum(String title) throws Exception {
        Response response = send("add", "item:type=album", "album:title=" + title);
        assertEquals("0", response.result());
        return response.main.get("album:id");
    }

    /** Uploads the files into the album; the pids of the new photos. */
    static List<String> upload(String albumId, String... files) throws Exception {
        // transfer:id=1 belongs to the main data; each file then adds a child with its type, album
        // and a description equal to its file name.
        List<String> args = new ArrayList<>(List.of("transfer:id=1"));
        for (String file : files) {
            args.addAll(List.of("child=file:///c/in/" + file, "item:type=content", "album:id=" + albumId,
                    "content:description=" + file));
        }
        // The new pids are the photo keys present after the upload but not before.
        List<String> before = new ArrayList<>(facebook.photos.keySet());
        assertEquals("0", send("upload", args.toArray(new String[0])).result());
        List<String> pids = new ArrayList<>(facebook.photos.keySet());
        pids.removeAll(before);
        return pids;
    }

    /** Sends an invocation without waiting for its response; the registry it will come back to. */
    static Registry invoke(String action, String... args) throws Exception {
        // Addressed to the Facebook MIDlet class; the registry of Example is the one its response
        // returns to.
        Invocation invocation = new Invocation("file:///c/wa/", null, "com.sonyericsson.facebook.midlet.FacebookMidlet");
        invocation.setAction(action);
        invocation.setArgs(args);
        Registry registry = Registry.getRegistry(Example.class.getName());
        registry.invoke(invocation);
        return registry;
    }

    /** The response that comes back to the registry. */
    static Response await(Registry registry) throws Exception {
        // Polls every 50 ms, 600 times, so it gives up after about 30 seconds, like send.
        for (int i = 0; i < 600; i++) {
            Invocation response = registry.getResponse(false);
            if (response != null) {
                return new Response(response);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no response");
    }

    @Test
    public void info() throws Exception {
        signIn(ALICE, "secret");
        Response response = send("info");
        assertEquals("0", response.result());
        // The info job writes the service icon into the working folder and returns its URL as the
        // main URL.
        assertEquals("file:///c/wa/facebook_large.png", response.url);
        assertTrue(new File(ROOT, "wa/facebook_large.png").length() > 0);
        assertEquals("true", response.main.get("auth:enabled"));
        assertEquals("http://www.facebook.com/r.php", response.main.get("auth:sign-up-url"));
        assertEquals("104857600", response.main.get("video:max-size"));
        assertEquals("120", response.main.get("video:max-length"));
        assertEquals(ALICE, response.main.get("user:name"));
        assertEquals("alice", response.main.get("user:nickname"));
    }

    @Test
    public void capabilities() throws Exception {
        assertEquals("required;values=item|entry|credentials|album|content|comment",
                send("capabilities", "item:type=item").main.get("capability:item:type"));
        assertEquals("required", send("capabilities", "item:type=credentials").main.get("capability:user:password"));
        assertEquals("required;max-length=65", send("capabilities", "item:type=album").main.get("capability:album:title"));
        assertEquals("required;max-length=1000", send("capabilities", "item:type=content").main.get("capability:album:id"));
        assertEquals("required;max-length=1000", send("capabilities", "item:type=comment").main.get("capability:comment:text"));
        // Without item:type the result is 4, and the type name is matched case-sensitively, so
        // Album gives 3.
        assertEquals("4", send("capabilities").result());
        assertEquals("3", send("capabilities", "item:type=Album").result());
    }

    @Test
    public void signIn() throws Exception {
        Response refused = send("sign-in", "user:login=" + ALICE, "user:password=wrong");
        // Wrong credentials are not an error result: the job returns 0, reports bad credentials in
        // auth:status and echoes the login.
        assertEquals("0", refused.result());
        assertEquals("bad credentials", refused.main.get("auth:status"));
        assertEquals(ALICE, refused.main.get("user:login"));
        Response response = send("sign-in", "user:login=" + ALICE, "user:password=secret");
        assertEquals("0", response.result());
        assertEquals("authorized", response.main.get("auth:status"));
        assertEquals(ALICE, response.main.get("user:name"));
        assertEquals("alice", response.main.get("user:nickname"));
        // Leaving out the password gives 4.
        assertEquals("4", send("sign-in", "user:login=" + ALICE).result());
        // A session that takes more than 255 bytes in the store is kept whole.
        signIn(LONG_LOGIN, "secret");
        // After signing in with the long login, info still returns the full login as the user
        // name.
        assertEquals(LONG_LOGIN, send("info").main.get("user:name"));
    }

    @Test
    public void signOut() throws Exception {
        signIn(ALICE, "secret");
        File cached = new File(ROOT, "wa/cache/old");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);
        assertEquals("0", send("sign-out").result());
        // Signing out deletes cached files and the user name; afterwards every job that needs a
        // session returns 5.
        assertFalse(cached.exists());
        assertNull(send("info").main.get("user:name"));
        assertEquals("5", send("list", "item:type=album").result());
        assertEquals("5", send("get", "item:type=album", "album:id=1").result());
        assertEquals("5", send("add", "item:type=album", "album:title=New").result());
        assertEquals("5", send("update", "item:type=content", "content:id=1", "content:description=New").result());
        assertEquals("5", send("remove", "item:type=content", "content:id=1").result());
        assertEquals("5", send("upload", "transfer:id=3", "child=file:///c/in/small.jpg", "item:type=content",
                "album:id=1").result());
    }

    @Test
    public void addAlbum() throws Exception {
        signIn(ALICE, "secret");
        // Attribute values arrive percent-encoded, so %20 is stored as a space.
        Response response = send("add", "item:type=album", "album:title=Trip", "album:description=By%20the%20sea",
                "album:location=Lund");
        assertEquals("0", response.result());
        Facebook.Album album = facebook.albums.get(response.main.get("album:id"));
        assertEquals("Trip", album.name);
        assertEquals("By the sea", album.description);
        assertEquals("Lund", album.location);
        // A new album is created with friends visibility on the service, which comes back as
        // contacts access.
        assertEquals("friends", album.visible);
        assertEquals("Trip", response.main.get("album:title"));
        assertEquals("By the sea", response.main.get("album:description"));
        assertEquals("contacts", response.main.get("album:access"));
        // The service keeps seconds; the timestamp attribute is that value times 1000.
        assertEquals(Long.toString(album.created * 1000), response.main.get("album:timestamp"));
        // The page URL joins the album id and 1000, the same value the service stores with
        // comments in addComment.
        assertEquals("http://www.facebook.com/album.php?aid=" + album.aid + "&id=1000", response.main.get("album:webpage-url"));
        assertEquals("4", send("add", "item:type=album").result());
        // A missing title gives 4, and a title of only a space gives 2.
        assertEquals("2", send("add", "item:type=album", "album:title= ").result());
    }

    @Test
    public void addComment() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=Nice%21").result());
        assertEquals(1, facebook.comments.size());
        // The stored comment holds the photo id, 1000, the decoded text Nice! and a time read back
        // from the record itself.
        assertEquals(new Facebook.Comment(pid, "1000", "Nice!", facebook.comments.get(0).time()), facebook.comments.get(0));
        assertEquals("4", send("add", "item:type=comment", "content:id=" + pid).result());
    }

    @Test
    public void upload() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        // Four children: a large and a small JPEG into the album, and the same video bytes under
        // two extensions, each with a title and a description.
        Response response = send("upload", "transfer:id=1",
                "child=file:///c/in/big.jpg", "item:type=content", "album:id=" + aid, "content:description=Big%20one",
                "child=file:///c/in/small.jpg", "item:type=content", "album:id=" + aid,
                "child=file:///c/in/clip.mp4", "item:type=content", "content:title=Clip", "content:description=Waves",
                "child=file:///c/in/clip.nsv", "item:type=content", "content:title=Nsv", "content:description=Nsv");
        assertEquals("0", response.result());
        assertEquals("1", response.main.get("transfer:id"));
        // Every child ends in state 5, but only the two images become photos; the videos go to the
        // video list.
        assertEquals(4, response.children.size());
        for (Map<String, String> child : response.children) {
            assertEquals("5", child.get("item:state"));
        }
        List<Facebook.Photo> photos = new ArrayList<>(facebook.photos.values());
        assertEquals(2, photos.size());
        assertEquals(aid, photos.get(0).aid);
        assertEquals("Big one", photos.get(0).caption);
        BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(photos.get(0).data));
        // Trace: 2000 by 1000 is scaled to 604 wide, and keeping the 2:1 ratio gives 302 high.
        assertEquals(604, scaled.getWidth());
        assertEquals(302, scaled.getHeight());
        assertEquals("", photos.get(1).caption);
        // The 200 by 100 image is sent unchanged, byte for byte, and with no description its
        // caption is empty.
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "in/small.jpg").toPath()), photos.get(1).data);
        Facebook.Video video = facebook.videos.get(0);
        assertEquals("Clip", video.title());
        assertEquals("Waves", video.description());
        assertEquals("video/mp4", video.contentType());
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "in/clip.mp4").toPath()), video.data());
        // The MIME type follows the extension: .mp4 gives video/mp4 and .nsv gives video/x-winamp.
        assertEquals("video/x-winamp", facebook.videos.get(1).contentType());
        // A file of no known type is refused.
        assertEquals("3", send("upload", "transfer:id=2", "child=file:///c/in/notes.xyz", "item:type=content",
                "album:id=" + aid).result());
    }

    @Test
    public void listAlbum() throws Exception {
        signIn(ALICE, "secret");
        String trip = addAlbum("Trip");
        addAlbum("Home");
        String cover = upload(trip, "small.jpg").get(0);
        Response response = send("list", "item:type=album");
        assertEquals("0", response.result());
        // Three albums: the profile album listed first, then Trip and Home in the order they were
        // added.
        assertEquals("3", response.main.get("list:entry-count"));
        assertEquals(3, response.children.size());
        assertEquals("Profile Pictures", response.children.get(0).get("album:title"));
        assertEquals(trip, response.children.get(1).get("album:id"));
        // The cover image URL is the cover photo's id followed by _s.jpg; the timestamp is the
        // album's modified time times 1000.
        assertEquals("http://api.facebook.com/photos/" + cover + "_s.jpg", response.children.get(1).get("cover-image:url"));
        assertEquals("Home", response.children.get(2).get("album:title"));
        assertEquals(Long.toString(facebook.albums.get(trip).modified * 1000), response.children.get(1).get("album:timestamp"));
    }

    @Test
    public void listContent() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        List<String> pids = upload(aid, "small.jpg", "big.jpg");
        Response response = send("list", "item:type=content", "album:id=" + aid);
        assertEquals("0", response.result());
        assertEquals("2", response.main.get("list:entry-count"));
        Map<String, String> first = response.children.get(0);
        assertEquals(pids.get(0), first.get("content:id"));
        assertEquals(aid, first.get("album:id"));
        assertEquals("small.jpg", first.get("content:description"));
        // Both URLs are built from the photo id: _n.jpg for the content and _s.jpg for the
        // thumbnail, which is reported 75 pixels wide.
        assertEquals("http://api.facebook.com/photos/" + pids.get(0) + "_n.jpg", first.get("content:url"));
        assertEquals("image/jpeg", first.get("content:content-type"));
        assertEquals("http://api.facebook.com/photos/" + pids.get(0) + "_s.jpg", first.get("thumbnail:url"));
        assertEquals("75", first.get("thumbnail:width"));
        assertEquals(Long.toString(facebook.photos.get(pids.get(0)).created * 1000), first.get("content:timestamp"));
        // start-entry counts from 0, so 1 starts at the second photo; end-entry 5 is past the two
        // entries and comes back as 2.
        Response part = send("list", "item:type=content", "album:id=" + aid, "list:start-entry=1", "list:end-entry=5");
        assertEquals(1, part.children.size());
        assertEquals(pids.get(1), part.children.get(0).get("content:id"));
        assertEquals("2", part.main.get("list:end-entry"));
    }

    @Test
    public void listComment() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=First").result());
        // Signing in as bob replaces the session, so the second comment has bob as its author.
        signIn("bob@example.com", "p&w+1");
        assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=Second").result());
        Response response = send("list", "item:type=comment", "content:id=" + pid);
        assertEquals("0", response.result());
        assertEquals("2", response.main.get("list:entry-count"));
        assertEquals("First", response.children.get(0).get("comment:text"));
        assertEquals(ALICE, response.children.get(0).get("comment:author-name"));
        assertEquals("alice", response.children.get(0).get("comment:author-nickname"));
        assertEquals(pid, response.children.get(0).get("content:id"));
        assertEquals("bob@example.com", response.children.get(1).get("comment:author-name"));
        // With start 1 and end 2, one comment comes back, the second, so the end entry is not
        // included.
        Response part = send("list", "item:type=comment", "content:id=" + pid, "list:start-entry=1", "list:end-entry=2");
        assertEquals(1, part.children.size());
        assertEquals("Second", part.children.get(0).get("comment:text"));
    }

    @Test
    public void getAlbum() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        Response response = send("get", "item:type=album", "album:id=" + aid);
        assertEquals("0", response.result());
        assertEquals("album", response.main.get("item:type"));
        assertEquals(aid, response.main.get("album:id"));
        assertEquals("Trip", response.main.get("album:title"));
        // An id the service does not know gives 9.
        assertEquals("9", send("get", "item:type=album", "album:id=999").result());
    }

    @Test
    public void getContent() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        Response response = send("get", "item:type=content", "content:id=" + pid);
        assertEquals("0", response.result());
        assertEquals(pid, response.main.get("content:id"));
        assertEquals("small.jpg", response.main.get("content:description"));
        assertEquals("http://api.facebook.com/photos/" + pid + "_n.jpg", response.main.get("content:url"));
        assertEquals("9", send("get", "item:type=content", "content:id=999").result());
    }

    @Test
    public void updateAlbum() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        assertEquals("0", send("update", "item:type=album", "album:id=" + aid, "album:title=Journey",
                "album:description=Long", "album:location=Malm%C3%B6").result());
        Facebook.Album album = facebook.albums.get(aid);
        assertEquals("Journey", album.name);
        assertEquals("Long", album.description);
        assertEquals("Malmö", album.location);
        // An update with only the id and nothing to change gives 4.
        assertEquals("4", send("update", "item:type=album", "album:id=" + aid).result());
    }

    @Test
    public void updateContent() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        assertEquals("0", send("update", "item:type=content", "content:id=" + pid, "content:description=Sunset").result());
        // The new description becomes the photo's caption on the service.
        assertEquals("Sunset", facebook.photos.get(pid).caption);
    }

    @Test
    public void removeAlbum() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        assertEquals("0", send("remove", "item:type=album", "album:id=" + aid).result());
        assertFalse(facebook.albums.containsKey(aid));
        // Removing the same album again gives 2.
        assertEquals("2", send("remove", "item:type=album", "album:id=" + aid).result());
    }

    @Test
    public void removeContent() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        assertEquals("0", send("remove", "item:type=content", "content:id=" + pid).result());
        assertTrue(facebook.photos.isEmpty());
        // As with albums, removing an already removed photo gives 2.
        assertEquals("2", send("remove", "item:type=content", "content:id=" + pid).result());
    }

    @Test
    public void download() throws Exception {
        signIn(ALICE, "secret");
        String pid = upload(addAlbum("Trip"), "small.jpg").get(0);
        String url = send("get", "item:type=content", "content:id=" + pid).main.get("content:url");
        byte[] data = facebook.photos.get(pid).data;
        // A download child carries the remote URL. The response replaces it with a local file
        // under the cache folder whose bytes match the photo.
        Response response = send("download", "transfer:id=2", "child=" + url);
        assertEquals("0", response.result());
        assertEquals("5", response.children.get(0).get("item:state"));
        String local = response.childUrls.get(0);
        assertTrue(local.startsWith("file:///c/wa/cache/"));
        assertArrayEquals(data, Files.readAllBytes(new File(ROOT, local.substring("file:///c/".length())).toPath()));
        // With the photo gone from the service, the second download still succeeds with the same
        // local URL, so it is served from the cache.
        facebook.photos.clear();
        Response again = send("download", "transfer:id=3", "child=" + url);
        assertEquals("0", again.result());
        assertEquals("5", again.children.get(0).get("item:state"));
        assertEquals(local, again.childUrls.get(0));
        // Without transfer:id the download job gives 2.
        assertEquals("2", send("download", "child=" + url).result());
    }

    @Test
    public void cancel() throws Exception {
        signIn(ALICE, "secret");
        String aid = addAlbum("Trip");
        Registry uploading;
        // The upload is invoked and, one second later, cancelled while this thread holds the
        // facebook object's monitor. The upload then ends with result 1, one photo stored and its
        // second child in state 3.
        synchronized (facebook) {
            uploading = invoke("upload", "transfer:id=5", "child=file:///c/in/small.jpg", "item:type=content", "album:id=" + aid,
                    "child=file:///c/in/small.jpg", "item:type=content", "album:id=" + aid);
            Thread.sleep(1000);
            assertEquals("0", send("cancel", "transfer:id=5").result());
        }
        Response upload = await(uploading);
        assertEquals("1", upload.result());
        assertEquals("3", upload.children.get(1).get("item:state"));
        assertEquals(1, facebook.photos.size());
        // Cancelling a transfer that has already ended gives 2.
        assertEquals("2", send("cancel", "transfer:id=5").result());

        String pid = facebook.photos.keySet().iterator().next();
        Registry downloading;
        synchronized (facebook) {
            // The same is done for a two-file download, where both children end in state 3.
            downloading = invoke("download", "transfer:id=6", "child=http://api.facebook.com/photos/" + pid + "_a.jpg",
                    "child=http://api.facebook.com/photos/" + pid + "_s.jpg");
            Thread.sleep(1000);
            assertEquals("0", send("cancel", "transfer:id=6").result());
        }
        Response download = await(downloading);
        assertEquals("1", download.result());
        assertEquals("3", download.children.get(0).get("item:state"));
        assertEquals("3", download.children.get(1).get("item:state"));
    }
}
