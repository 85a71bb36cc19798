/*
 * Starts the TwitPic suite from a copy of its JAD with three extra properties, signs in and
 * uploads one photo. It then checks the effect of each property: the photo sent is scaled to the
 * upload size, a stray cache file is removed, and the MIDlet stops answering once the timeout
 * passes with nothing pending.
 */
package com.sonyericsson.twitpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import host.Example;
import host.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.Test;

import services.Services;

/**
 * The JAD properties that TwitPicMIDlet reads take effect, and it stops when nothing is pending.
 */
public class TwitPicPropertiesTest {

    @Test
    public void propertiesAndInactivityTimeout() throws Exception {
        Path jad = Path.of("target/properties.jad");
        // The appended lines give a 1500 ms timeout, a 100-pixel upload size and a cache goal of
        // zero bytes.
        Files.writeString(jad, Files.readString(Path.of(TwitPicJobsTest.JAD))
                + "timeout: 1500\nphoto-upload-size: 100\ncache-goal-size: 0\n");
        Services services = Services.start("alice=secret");
        try {
            TwitPicJobsTest.writeJpeg("in/wide.jpg", 400, 200);
            new File(TwitPicJobsTest.ROOT, "wa").mkdirs();
            Example.start(jad.toString());
            String[] signIn = {"user:login=alice", "user:password=secret"};
            assertEquals("0", new Response(Example.send(jad.toString(), "sign-in", "file:///c/wa/", signIn, 30000)).result());
            Response upload = new Response(Example.send(jad.toString(), "upload", "file:///c/wa/",
                    new String[] {"transfer:id=3", "child=file:///c/in/wide.jpg", "item:type=content"}, 30000));
            assertEquals("0", upload.result());
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(services.twitpic.photos.get(0).data()));
            // The 400 by 200 source comes out 100 pixels wide, matching photo-upload-size.
            assertEquals(100, sent.getWidth());

            File stray = new File(TwitPicJobsTest.ROOT, "wa/cache/stray");
            stray.getParentFile().mkdirs();
            Files.write(stray.toPath(), new byte[10]);
            // After 3000 ms, twice the timeout, the stray file has been removed under the zero
            // cache goal, and info gets no response within its own 3000 ms wait.
            Thread.sleep(3000);
            assertFalse(stray.exists());
            assertNull(Example.send(jad.toString(), "info", "file:///c/wa/", new String[0], 3000));
        } finally {
            services.stop();
        }
    }
}
