package com.sonyericsson.youtube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Example;
import host.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.content.Invocation;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import services.Services;
import services.YouTube;

/**
 * Each job of the YouTube suite, started from its JAD, against the service stand-in; then the
 * rules the jobs rest on.
 */
public class YouTubeJobsTest {

    static final String JAD = "target/youtube.jad";
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    static Services services;

    @BeforeClass
    public static void start() throws Exception {
        // Each argument pairs a login with its password; dave's password holds &, + and %, which
        // the captcha test sends as s&m+e%25 to check how the suite decodes it.
        services = Services.start("alice=secret", "bob=secret", "dave=s&m+e%");
        // wa is the working folder every job is sent with; the icon, the CAPTCHA image and the
        // cache all land under it.
        new File(ROOT, "wa").mkdirs();
        // Two source files of different sizes: upload compares the stored bytes with clip.mp4 and
        // expects the 3gp to arrive as 20000 bytes.
        writeVideo("in/clip.mp4", 50000);
        writeVideo("in/clip.3gp", 20000);
        // Started once for the class, so every test talks to the same running suite.
        Example.start(JAD);
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    @Before
    public void clear() {
        // Tests address videos by position, such as get(59) or get(0), and count them, so
        // leftovers from another test would shift both.
        services.youtube.videos.clear();
    }

    static void writeVideo(String path, int size) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeding with the size gives each file the same bytes on every run.
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
    }

    static Response send(String action, String... args) throws Exception {
        // Waits up to 30 seconds; an OK status only says the handler answered, while the job's own
        // outcome is the result() code.
        Invocation response = Example.send(JAD, action, "file:///c/wa/", args, 30000);
        assertEquals(Invocation.OK, response.getStatus());
        return new Response(response);
    }

    static void signInAlice() throws Exception {
        assertEquals("authorized", send("sign-in", "user:login=alice", "user:password=secret").main.get("auth:status"));
    }

    /** A video of alice's on the service. */
    static YouTube.Video video(String title) {
        // Owned by alice with one byte of data; the fields set below are what list, get and update
        // read back.
        YouTube.Video video = services.youtube.add("alice", new byte[] {1});
        video.title = title;
        video.description = "About " + title;
        video.keywords = "k";
        video.category = "People";
        return video;
    }

    static Response list(String... args) throws Exception {
        // Builds item:type=content followed by the given args, so list("a") sends two args in that
        // order.
        String[] all = new String[args.length + 1];
        all[0] = "item:type=content";
        System.arraycopy(args, 0, all, 1, args.length);
        return send("list", all);
    }

    @Test
    public void info() throws Exception {
        signInAlice();
        // Alice is signed in first so user:name is filled; the large icon is written into the
        // working folder and answered as the response URL.
        Response response = send("info");
        assertEquals("0", response.result());
        assertEquals("file:///c/wa/youtube_large.png", response.url);
        assertTrue(new File(ROOT, "wa/youtube_large.png").length() > 0);
        assertEquals("true", response.main.get("auth:enabled"));
        assertEquals("http://m.youtube.com/signup", response.main.get("auth:sign-up-url"));
        assertEquals("600", response.main.get("video:max-length"));
        assertEquals("1073741824", response.main.get("video:max-size"));
        assertEquals("alice", response.main.get("user:name"));
    }

    @Test
    public void capabilities() throws Exception {
        // An item:type of item lists every accepted type; a content title is limited to 60
        // characters.
        assertEquals("required;values=item|entry|credentials|content",
                send("capabilities", "item:type=item").main.get("capability:item:type"));
        assertEquals("required", send("capabilities", "item:type=credentials").main.get("capability:user:password"));
        Response content = send("capabilities", "item:type=content");
        assertEquals("required;max-length=60", content.main.get("capability:content:title"));
        assertEquals("required;values=public|private", content.main.get("capability:content:access"));
        // Without item:type the job answers 4, with an unsupported type such as album it answers
        // 3.
        assertEquals("4", send("capabilities").result());
        assertEquals("3", send("capabilities", "item:type=album").result());
    }

    @Test
    public void signIn() throws Exception {
        // A refused sign-in still answers result 0; the refusal shows only in auth:status, and the
        // login is echoed back.
        Response refused = send("sign-in", "user:login=bob", "user:password=wrong");
        assertEquals("0", refused.result());
        assertEquals("bad credentials", refused.main.get("auth:status"));
        assertEquals("bob", refused.main.get("user:login"));
        Response response = send("sign-in", "user:login=alice", "user:password=secret");
        assertEquals("0", response.result());
        assertEquals("authorized", response.main.get("auth:status"));
        assertEquals("alice", response.main.get("user:name"));
        assertEquals("alice", response.main.get("user:nickname"));
        // The nickname stays known after sign-in and comes back in a later info job.
        assertEquals("alice", send("info").main.get("user:nickname"));
    }

    @Test
    public void signOut() throws Exception {
        signInAlice();
        // A file put in wa/cache must be gone once sign-out has run.
        File cached = new File(ROOT, "wa/cache/old");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);
        assertEquals("0", send("sign-out").result());
        assertFalse(cached.exists());
        assertNull(send("info").main.get("user:name"));
        // Signed out, a forced list answers 5 instead of listing.
        assertEquals("5", list("list:force-refresh=true").result());
    }

    @Test
    public void list() throws Exception {
        signInAlice();
        // 60 videos fit one answer: start 0, end 60 and 60 children, the last matching the
        // service's video at index 59.
        for (int i = 1; i <= 60; i++) {
            video("Video " + i);
        }
        Response response = list("list:force-refresh=true");
        assertEquals("0", response.result());
        assertEquals("60", response.main.get("list:entry-count"));
        assertEquals("0", response.main.get("list:start-entry"));
        assertEquals("60", response.main.get("list:end-entry"));
        assertEquals(60, response.children.size());
        Map<String, String> last = response.children.get(59);
        YouTube.Video video = services.youtube.videos.get(59);
        assertEquals(video.id, last.get("content:id"));
        assertEquals("Video 60", last.get("content:title"));
        assertEquals("About Video 60", last.get("content:description"));
        assertEquals("http://i.ytimg.com/vi/" + video.id + "/default.jpg", last.get("thumbnail:url"));
        assertEquals("image/jpeg", last.get("thumbnail:content-type"));
        assertEquals("75", last.get("thumbnail:width"));
        // Unforced, the list comes from the cache; forced, from the service.
        video("Video 61");
        assertEquals(60, list("list:force-refresh=false").children.size());
        assertEquals(61, list("list:force-refresh=true").children.size());
    }

    @Test
    public void get() throws Exception {
        signInAlice();
        YouTube.Video video = video("Holiday");
        // Set on the service before get, so the entry carries the private marker that
        // GetVideoInfoParser turns into access private.
        video.isPrivate = true;
        Response response = send("get", "item:type=content", "content:id=" + video.id);
        assertEquals("0", response.result());
        assertEquals(video.id, response.main.get("content:id"));
        assertEquals("Holiday", response.main.get("content:title"));
        assertEquals("About Holiday", response.main.get("content:description"));
        assertEquals("k", response.main.get("content:keywords"));
        assertEquals("private", response.main.get("content:access"));
    }

    @Test
    public void update() throws Exception {
        signInAlice();
        YouTube.Video video = video("Old");
        // Every editable field is sent; the keywords must keep their comma and space.
        Response response = send("update", "item:type=content", "content:id=" + video.id, "content:title=New",
                "content:description=Better", "content:keywords=x, y", "content:access=private");
        assertEquals("0", response.result());
        assertEquals("New", video.title);
        assertEquals("Better", video.description);
        assertEquals("x, y", video.keywords);
        assertTrue(video.isPrivate);
    }

    @Test
    public void remove() throws Exception {
        signInAlice();
        YouTube.Video kept = video("Kept");
        YouTube.Video removed = video("Removed");
        assertEquals("0", send("remove", "item:type=content", "content:id=" + removed.id).result());
        // Only the removed video leaves the service's list; kept is the one element left.
        assertEquals(List.of(kept), services.youtube.videos);
    }

    @Test
    public void upload() throws Exception {
        signInAlice();
        // Three children: the first two fully filled, the third without content:keywords; the
        // title Beach%20%25 is percent-encoded and must arrive as Beach %.
        Response response = send("upload", "transfer:id=1",
                "child=file:///c/in/clip.mp4", "item:type=content", "content:title=Beach%20%25",
                "content:description=Waves", "content:keywords=sea", "content:access=private",
                "child=file:///c/in/clip.3gp", "item:type=content", "content:title=Town",
                "content:description=Streets", "content:keywords=city", "content:access=public",
                "child=file:///c/in/clip.3gp", "item:type=content", "content:title=No keywords",
                "content:description=None", "content:access=public");
        // One failing child makes the whole job answer 4 while the others still report state 5;
        // the third child ends in state 4 and never reaches the service, leaving 2 videos.
        assertEquals("4", response.result());
        assertEquals("1", response.main.get("transfer:id"));
        List<Map<String, String>> children = response.children;
        assertEquals("5", children.get(0).get("item:state"));
        assertEquals("5", children.get(1).get("item:state"));
        assertEquals("4", children.get(2).get("item:state"));
        assertEquals(2, services.youtube.videos.size());
        YouTube.Video beach = services.youtube.videos.get(0);
        assertEquals("alice", beach.user);
        assertEquals("Beach %", beach.title);
        assertEquals("Waves", beach.description);
        assertEquals("sea", beach.keywords);
        // No content:category was sent, yet the stored entry reads People.
        assertEquals("People", beach.category);
        assertTrue(beach.isPrivate);
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "in/clip.mp4").toPath()), beach.data);
        assertEquals(beach.id, children.get(0).get("content:id"));
        YouTube.Video town = services.youtube.videos.get(1);
        assertFalse(town.isPrivate);
        assertEquals(20000, town.data.length);
        assertEquals(town.id, children.get(1).get("content:id"));
    }

    @Test
    public void cancel() throws Exception {
        signInAlice();
        Response[] upload = new Response[1];
        Thread uploading;
        // The cancel is sent one second after the upload thread starts, while this thread holds
        // the lock on the service object; the test expects the upload to be still under way then,
        // so both children end in state 3 and the job answers 1.
        synchronized (services.youtube) {
            uploading = new Thread(() -> {
                try {
                    upload[0] = send("upload", "transfer:id=5",
                            "child=file:///c/in/clip.mp4", "item:type=content", "content:title=A",
                            "content:description=A", "content:keywords=a", "content:access=public",
                            "child=file:///c/in/clip.3gp", "item:type=content", "content:title=B",
                            "content:description=B", "content:keywords=b", "content:access=public");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            uploading.start();
            Thread.sleep(1000);
            assertEquals("0", send("cancel", "transfer:id=5").result());
        }
        // upload[0] is filled inside the thread; join waits up to 30 seconds for it.
        uploading.join(30000);
        assertEquals("1", upload[0].result());
        assertEquals("3", upload[0].children.get(0).get("item:state"));
        assertEquals("3", upload[0].children.get(1).get("item:state"));
        // Once that transfer has ended, cancelling the same id answers 2.
        assertEquals("2", send("cancel", "transfer:id=5").result());
    }

    // The rules the jobs rest on.

    /**
     * A refused password asks for a CAPTCHA next; its image is saved, the password comes back as
     * sent, and the answer signs in. The password's "&", "+" and "%" reach the service as typed.
     */
    @Test
    public void captcha() throws Exception {
        // dave first fails with a wrong password, so the right password sent next draws a CAPTCHA
        // challenge instead of signing in.
        assertEquals("bad credentials",
                send("sign-in", "user:login=dave", "user:password=wrong").main.get("auth:status"));
        Response challenge = send("sign-in", "user:login=dave", "user:password=s&m+e%25");
        assertEquals("0", challenge.result());
        assertEquals("captcha required", challenge.main.get("auth:status"));
        assertEquals("s&m+e%25", challenge.main.get("user:password"));
        assertEquals("file:///c/wa/captcha.jpg", challenge.url);
        // A width of 120 shows the saved challenge is a readable image.
        assertEquals(120, ImageIO.read(new File(ROOT, "wa/captcha.jpg")).getWidth());
        String id = challenge.main.get("captcha:id");
        // A wrong answer keeps the challenge, so a fresh id is asked for before answering with the
        // service's own solution.
        assertEquals("captcha required", send("sign-in", "user:login=dave", "user:password=s&m+e%25",
                "captcha:id=" + id, "captcha:response=no").main.get("auth:status"));
        id = send("sign-in", "user:login=dave", "user:password=s&m+e%25").main.get("captcha:id");
        Response answered = send("sign-in", "user:login=dave", "user:password=s&m+e%25",
                "captcha:id=" + id, "captcha:response=" + services.google.captchaAnswer(id));
        assertEquals("authorized", answered.main.get("auth:status"));
        assertEquals("dave", answered.main.get("user:nickname"));
    }

    /** A range is paged from its start, across requests, and ends at the list's end. */
    @Test
    public void paging() throws Exception {
        signInAlice();
        // 120 videos span more than one page; start-entry counts from 0 and end-entry is
        // exclusive, so 45 to 105 gives 60 entries, Video 46 through Video 105.
        for (int i = 1; i <= 120; i++) {
            video("Video " + i);
        }
        Response middle = list("list:force-refresh=true", "list:start-entry=45", "list:end-entry=105");
        assertEquals("0", middle.result());
        assertEquals(60, middle.children.size());
        assertEquals("Video 46", middle.children.get(0).get("content:title"));
        assertEquals("Video 105", middle.children.get(59).get("content:title"));
        assertEquals("45", middle.main.get("list:start-entry"));
        assertEquals("105", middle.main.get("list:end-entry"));
        // A range past the end is cut there: 100 to 200 over 120 videos gives 20 entries and
        // end-entry 120.
        Response end = list("list:force-refresh=true", "list:start-entry=100", "list:end-entry=200");
        assertEquals(20, end.children.size());
        assertEquals("Video 120", end.children.get(19).get("content:title"));
        assertEquals("120", end.main.get("list:end-entry"));
        // An empty range, start equal to end, answers 2.
        assertEquals("2", list("list:force-refresh=true", "list:start-entry=5", "list:end-entry=5").result());
    }

    /** A known access point's URL reaches the service; an unknown one gives 8, a bad id 2. */
    @Test
    public void accessPoints() throws Exception {
        signInAlice();
        video("Video");
        // Id 1 is IAPInfo.NETWORK_ID, so the service URL with ;nokia_apnid=1 appended is used and
        // the list still arrives.
        Response response = list("list:force-refresh=true", "access-point-id=1");
        assertEquals("0", response.result());
        assertEquals(1, response.children.size());
        // IAPInfo has no access point for 7, which is answered 8; a non-numeric id is answered 2.
        assertEquals("8", list("list:force-refresh=true", "access-point-id=7").result());
        assertEquals("2", list("list:force-refresh=true", "access-point-id=wifi").result());
    }

    /** An update keeps what it does not change, and the settings it cannot change. */
    @Test
    public void updateMerge() throws Exception {
        signInAlice();
        YouTube.Video video = video("Old");
        video.category = "Music";
        video.isPrivate = true;
        video.location = "Lund";
        video.noEmbed = true;
        // Only the title is sent; every other field, including category, location and the no-embed
        // flag, must survive.
        assertEquals("0", send("update", "item:type=content", "content:id=" + video.id, "content:title=New").result());
        assertEquals("New", video.title);
        assertEquals("About Old", video.description);
        assertEquals("k", video.keywords);
        assertEquals("Music", video.category);
        assertTrue(video.isPrivate);
        assertEquals("Lund", video.location);
        assertTrue(video.noEmbed);
        // A blank description leaves the old one in place, while access public clears the private
        // flag.
        assertEquals("0", send("update", "item:type=content", "content:id=" + video.id,
                "content:description= ", "content:access=public").result());
        assertEquals("About Old", video.description);
        assertFalse(video.isPrivate);
    }
}
