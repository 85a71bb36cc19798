/*
 * Starts the two accounts' services and the suite from its JAD once for the class, then runs each
 * job and checks its result code, its response fields and the files it leaves on disk. The sample
 * images are written under ROOT before the suite starts. The recorded photos are cleared before
 * each test, so photo indices count only that test's uploads. Every job goes through send, which
 * fails the test unless the invocation comes back OK. Each test that needs an account signs in
 * itself.
 */
package com.sonyericsson.twitpic;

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
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.content.Invocation;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import services.Services;
import services.TwitPic;

/**
 * Each job of the TwitPic suite, started from its JAD, against the service stand-in.
 */
public class TwitPicJobsTest {

    static final String JAD = "target/twitpic.jad";
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    static Services services;

    @BeforeClass
    public static void start() throws Exception {
        // Each argument is a login=password pair. The second account's 250-character password lets
        // signIn check that a long stored account is kept whole.
        services = Services.start("alice=secret", "carol=" + "p".repeat(250));
        new File(ROOT, "wa").mkdirs();
        // The big image is larger than the upload limit, so upload scales it down. The small one
        // is below the limit and is sent as it is.
        writeJpeg("in/big.jpg", 2000, 1000);
        writeJpeg("in/small.jpg", 200, 100);
        Example.start(JAD);
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    @Before
    public void clear() {
        services.twitpic.photos.clear();
    }

    static void writeJpeg(String path, int width, int height) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    static Response send(String action, String... args) throws Exception {
        Invocation response = Example.send(JAD, action, "file:///c/wa/", args, 30000);
        assertEquals(Invocation.OK, response.getStatus());
        return new Response(response);
    }

    static void signInAlice() throws Exception {
        assertEquals("authorized", send("sign-in", "user:login=alice", "user:password=secret").main.get("auth:status"));
    }

    @Test
    public void info() throws Exception {
        signInAlice();
        Response response = send("info");
        assertEquals("0", response.result());
        // The info job writes its image into the working folder and returns that file's URL.
        assertEquals("file:///c/wa/twitpic_large.png", response.url);
        assertTrue(new File(ROOT, "wa/twitpic_large.png").length() > 0);
        assertEquals("true", response.main.get("auth:enabled"));
        assertEquals("https://twitter.com/signup", response.main.get("auth:sign-up-url"));
        assertEquals("4194304", response.main.get("photo:max-size"));
        assertEquals("alice", response.main.get("user:name"));
    }

    @Test
    public void capabilities() throws Exception {
        Response response = send("capabilities", "item:type=item");
        assertEquals("required;values=item|entry|credentials|content", response.main.get("capability:item:type"));
        assertEquals("required", send("capabilities", "item:type=credentials").main.get("capability:user:password"));
        assertEquals("optional;values=true|false",
                send("capabilities", "item:type=content").main.get("capability:content:disable-downscaling"));
        // With no item:type the result is 4. With the unsupported type album it is 3.
        assertEquals("4", send("capabilities").result());
        assertEquals("3", send("capabilities", "item:type=album").result());
    }

    @Test
    public void signIn() throws Exception {
        // Wrong credentials are not a job failure: the result is 0, and the status and the echoed
        // login report the refusal.
        Response refused = send("sign-in", "user:login=alice", "user:password=wrong");
        assertEquals("0", refused.result());
        assertEquals("bad credentials", refused.main.get("auth:status"));
        assertEquals("alice", refused.main.get("user:login"));
        Response response = send("sign-in", "user:login=alice", "user:password=secret");
        assertEquals("0", response.result());
        assertEquals("alice", response.main.get("user:nickname"));
        // A sign-in without a password gives result 4.
        assertEquals("4", send("sign-in", "user:login=alice").result());
        // An account that takes more than 255 bytes in the store is kept whole.
        Response carol = send("sign-in", "user:login=carol", "user:password=" + "p".repeat(250));
        assertEquals("carol", carol.main.get("user:nickname"));
        assertEquals("carol", send("info").main.get("user:nickname"));
    }

    @Test
    public void signOut() throws Exception {
        signInAlice();
        File cached = new File(ROOT, "wa/cache/old");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);
        // Signing out deletes the files under wa/cache and forgets the user. An upload after that
        // gives result 5.
        assertEquals("0", send("sign-out").result());
        assertFalse(cached.exists());
        assertNull(send("info").main.get("user:name"));
        assertEquals("5", send("upload", "transfer:id=7", "child=file:///c/in/small.jpg", "item:type=content").result());
    }

    @Test
    public void upload() throws Exception {
        signInAlice();
        // Four children are sent: big with an encoded description, small, a file that does not
        // exist, and big again with downscaling turned off.
        Response response = send("upload", "transfer:id=1",
                "child=file:///c/in/big.jpg", "item:type=content", "content:description=Big%20one %25",
                "child=file:///c/in/small.jpg", "item:type=content", "content:description=Small",
                "child=file:///c/in/missing.jpg", "item:type=content",
                "child=file:///c/in/big.jpg", "item:type=content", "content:disable-downscaling=true");
        assertEquals("9", response.result());
        List<Map<String, String>> children = response.children;
        assertEquals("5", children.get(0).get("item:state"));
        assertEquals("5", children.get(1).get("item:state"));
        assertEquals("4", children.get(2).get("item:state"));
        assertEquals("5", children.get(3).get("item:state"));
        // Three photos are recorded, because the missing file (state 4) is never sent.
        assertEquals(3, services.twitpic.photos.size());
        TwitPic.Photo big = services.twitpic.photos.get(0);
        // The argument "Big%20one %25" arrives decoded: %20 becomes a space and %25 becomes %.
        assertEquals("Big one %", big.message());
        assertEquals("alice", big.user());
        BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(big.data()));
        // 2000x1000 is scaled so its longer side is 1600: the width becomes 1600 and the height
        // 1000*1600/2000 = 800.
        assertEquals(1600, scaled.getWidth());
        assertEquals(800, scaled.getHeight());
        assertEquals(big.id(), children.get(0).get("content:id"));
        assertEquals("http://twitpic.com/" + big.id(), children.get(0).get("content:webpage-url"));
        // The small image's bytes equal the file's size, so it was uploaded without being
        // re-encoded.
        assertEquals(Files.size(new File(ROOT, "in/small.jpg").toPath()), services.twitpic.photos.get(1).data().length);
        assertEquals(2000, ImageIO.read(new ByteArrayInputStream(services.twitpic.photos.get(2).data())).getWidth());
        // No scaled copies are left behind in wa/temp.
        assertEquals(0, new File(ROOT, "wa/temp").list().length);
    }

    @Test
    public void cancel() throws Exception {
        signInAlice();
        // A one-element array lets the lambda hand back its result, since a local variable it
        // captures must be effectively final.
        Response[] upload = new Response[1];
        Thread uploading;
        synchronized (services.twitpic) {
            uploading = new Thread(() -> {
                try {
                    upload[0] = send("upload", "transfer:id=5",
                            "child=file:///c/in/small.jpg", "item:type=content",
                            "child=file:///c/in/small.jpg", "item:type=content");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            uploading.start();
            // The upload runs on its own thread so that the cancel can be sent while the upload is
            // in progress. The one-second sleep gives the upload time to begin.
            Thread.sleep(1000);
            assertEquals("0", send("cancel", "transfer:id=5").result());
        }
        uploading.join(30000);
        // The cancelled job gives result 1, and both of its children end in state 3.
        assertEquals("1", upload[0].result());
        assertEquals("3", upload[0].children.get(0).get("item:state"));
        assertEquals("3", upload[0].children.get(1).get("item:state"));
        // Cancelling the same transfer id again, after it has finished, gives result 2.
        assertEquals("2", send("cancel", "transfer:id=5").result());
    }
}
