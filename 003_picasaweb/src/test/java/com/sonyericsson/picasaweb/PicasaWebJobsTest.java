/*
 * Tests each Picasa Web job end to end: local Google and Picasa services are started with two
 * accounts, sample images are written into the emulator's file system, and the suite is launched
 * once from its JAD. Each test sends invocations through Example.send and checks both the reply
 * fields and what the Picasa service received. The service's photo list is emptied before every
 * test, and tests that upload first call signIn.
 */
package com.sonyericsson.picasaweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import host.Example;
import host.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.content.Invocation;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import services.Picasa;
import services.Services;

/**
 * Each job of the Picasa Web suite, started from its JAD, against the service stand-in.
 */
public class PicasaWebJobsTest {

    /**
     * Both Example.start and send take this JAD path, relative to the working directory.
     */
    static final String JAD = "target/picasaweb.jad";
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    static Services services;

    @BeforeClass
    public static void start() throws Exception {
        // Accounts are given as "login=password"; signIn uses the first, and signInWithCaptcha
        // uses the second.
        services = Services.start("alice=secret", "bob=hidden");
        // "wa" is the working folder that send passes to every invocation; the CAPTCHA image, the
        // cache and temp files are checked under it.
        new File(ROOT, "wa").mkdirs();
        // At 2000 pixels wide this JPEG exceeds the 1600 upload size in Config, so uploads of it
        // are expected to arrive 1600 wide; the 200-pixel JPEG is below the limit, and the PNG has
        // the large JPEG's size.
        writeImage("in/big.jpg", "jpg", 2000, 1000);
        writeImage("in/small.jpg", "jpg", 200, 100);
        writeImage("in/big.png", "png", 2000, 1000);
        Example.start(JAD);
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    @Before
    public void clear() {
        // Without this, photo indexes and counts asserted in one test would include uploads from
        // earlier tests.
        services.picasa.photos.clear();
    }

    static void writeImage(String path, String format, int width, int height) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
    }

    /**
     * This only asserts that the invocation itself ended OK; the action's own outcome is read from
     * result(), so a failed action still gets here.
     */
    static Response send(String action, String... args) throws Exception {
        Invocation response = Example.send(JAD, action, "file:///c/wa/", args, 30000);
        assertEquals(Invocation.OK, response.getStatus());
        return new Response(response);
    }

    static void signIn() throws Exception {
        assertEquals("authorized", send("sign-in", "user:login=alice", "user:password=secret").main.get("auth:status"));
    }

    static int width(Picasa.Photo photo) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(photo.data)).getWidth();
    }

    @Test
    public void capabilities() throws Exception {
        // Each capability field is looked up for the item type named in the request; with no type
        // the result is "4", and with type "video" it is "3".
        assertEquals("required;values=item|entry|credentials|album|content|comment",
                send("capabilities", "item:type=item").main.get("capability:item:type"));
        assertEquals("optional", send("capabilities", "item:type=credentials").main.get("capability:captcha:id"));
        assertEquals("required;values=public|private|contacts",
                send("capabilities", "item:type=album").main.get("capability:album:access"));
        assertEquals("required;max-length=1000", send("capabilities", "item:type=content").main.get("capability:album:id"));
        assertEquals("4", send("capabilities").result());
        assertEquals("3", send("capabilities", "item:type=video").result());
    }

    @Test
    public void signInWithCaptcha() throws Exception {
        // The order matters: a wrong password is refused outright, and only the correct one then
        // gets the CAPTCHA challenge.
        Response refused = send("sign-in", "user:login=bob", "user:password=wrong");
        assertEquals("bad credentials", refused.main.get("auth:status"));
        Response challenge = send("sign-in", "user:login=bob", "user:password=hidden");
        assertEquals("0", challenge.result());
        assertEquals("captcha required", challenge.main.get("auth:status"));
        // The challenge points at a file in the working folder, and that file must decode as an
        // image.
        assertEquals("file:///c/wa/captcha.jpg", challenge.url);
        assertNotNull(ImageIO.read(new File(ROOT, "wa/captcha.jpg")));
        String captchaId = challenge.main.get("captcha:id");
        // The second attempt repeats the login with the challenge's id and the answer that the
        // Google service holds for that id.
        Response response = send("sign-in", "user:login=bob", "user:password=hidden", "captcha:id=" + captchaId,
                "captcha:response=" + services.google.captchaAnswer(captchaId));
        assertEquals("0", response.result());
        assertEquals("authorized", response.main.get("auth:status"));
        // A login without a password gives result "4".
        assertEquals("4", send("sign-in", "user:login=bob").result());
    }

    @Test
    public void signOut() throws Exception {
        signIn();
        // A file placed in the cache must be gone after sign-out, and an upload after sign-out
        // returns "5".
        File cached = new File(ROOT, "wa/cache/old");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);
        assertEquals("0", send("sign-out").result());
        assertFalse(cached.exists());
        assertEquals("5", send("upload", "transfer:id=9", "child=file:///c/in/small.jpg", "item:type=content",
                "album:id=1").result());
    }

    @Test
    public void upload() throws Exception {
        signIn();
        // The first child has an album and a URL-encoded description that must arrive as "Café";
        // the second has no album:id, so the whole transfer returns "4" and only one photo reaches
        // the service.
        Response response = send("upload", "transfer:id=1",
                "child=file:///c/in/big.jpg", "item:type=content", "album:id=7", "content:description=Caf%C3%A9",
                "child=file:///c/in/small.jpg", "item:type=content");
        assertEquals("4", response.result());
        assertEquals("5", response.children.get(0).get("item:state"));
        assertEquals("4", response.children.get(1).get("item:state"));
        assertEquals(1, services.picasa.photos.size());
        Picasa.Photo photo = services.picasa.photos.get(0);
        assertEquals("7", photo.albumId);
        assertEquals("Caf\u00e9", photo.description);
        // 2000 is scaled down to the configured 1600.
        assertEquals(1600, width(photo));
        // The id reported back for the first child is the id the service assigned.
        assertEquals(photo.id, response.children.get(0).get("content:id"));
        // The temp folder must be empty once the upload ends, so no temporary copies are left
        // behind.
        assertEquals(0, new File(ROOT, "wa/temp").list().length);
    }

    @Test
    public void scalingChoice() throws Exception {
        signIn();
        // Four children: the large JPEG with downscaling disabled, the small JPEG, the large PNG,
        // and the large JPEG with default settings.
        Response response = send("upload", "transfer:id=2",
                "child=file:///c/in/big.jpg", "item:type=content", "album:id=1", "content:disable-downscaling=TRUE",
                "child=file:///c/in/small.jpg", "item:type=content", "album:id=1",
                "child=file:///c/in/big.png", "item:type=content", "album:id=1",
                "child=file:///c/in/big.jpg", "item:type=content", "album:id=1");
        assertEquals("0", response.result());
        assertEquals(4, services.picasa.photos.size());
        assertEquals(2000, width(services.picasa.photos.get(0)));
        // The small JPEG is expected to be sent byte for byte as it is on disk.
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "in/small.jpg").toPath()), services.picasa.photos.get(1).data);
        assertEquals("image/png", services.picasa.photos.get(2).contentType);
        // The PNG keeps its type and its full 2000-pixel width.
        assertEquals(2000, width(services.picasa.photos.get(2)));
        // The same file as the first child is scaled here, so the disable flag affects only its
        // own child.
        assertEquals(1600, width(services.picasa.photos.get(3)));
    }
}
