/*
 * Checks, against the fake Facebook service that FacebookJobsTest runs, the request rules the jobs
 * depend on: text escaping, error codes mapped to results, response caching, list ranges and the
 * profile album guard. Each test sends actions through send, then reads either the Response
 * attributes or the service's stored albums, photos and comments to see what reached the service.
 * The service is started once for the class and reset before every test, after which ALICE is
 * signed in, so the tests don't share albums, photos or sessions.
 */
package com.sonyericsson.facebook;

import static com.sonyericsson.facebook.FacebookJobsTest.ALICE;
import static com.sonyericsson.facebook.FacebookJobsTest.addAlbum;
import static com.sonyericsson.facebook.FacebookJobsTest.facebook;
import static com.sonyericsson.facebook.FacebookJobsTest.profileAlbumId;
import static com.sonyericsson.facebook.FacebookJobsTest.send;
import static com.sonyericsson.facebook.FacebookJobsTest.signIn;
import static com.sonyericsson.facebook.FacebookJobsTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Response;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the Facebook jobs rest on, each group where a fault would break a job.
 */
public class FacebookRulesTest {

    /**
     * Starts the service through FacebookJobsTest, once for the whole class; every test below
     * reads its static facebook field.
     */
    @BeforeClass
    public static void start() throws Exception {
        FacebookJobsTest.start();
    }

    @AfterClass
    public static void stop() {
        FacebookJobsTest.stop();
    }

    @Before
    public void clear() throws Exception {
        // Resets the service through a fresh FacebookJobsTest and then signs in, so each test
        // starts with a session even after errorCodeMapping empties the sessions.
        new FacebookJobsTest().clear();
        signIn(ALICE, "secret");
    }

    /** Free text is escaped for the form and signed as the service reads it. */
    @Test
    public void requestSigning() throws Exception {
        // The escaped form holds a literal '&' and '+' and percent sequences; the service must
        // store exactly plain, so '%25' ends as a single '%' and '&' and '+' stay text instead of
        // splitting the form.
        String text = "Tom & Jerry + 100%25 Caf%C3%A9";
        String plain = "Tom & Jerry + 100% Café";
        Response added = send("add", "item:type=album", "album:title=" + text, "album:description=" + text,
                "album:location=" + text);
        assertEquals("0", added.result());
        String aid = added.main.get("album:id");
        assertEquals(plain, facebook.albums.get(aid).description);
        assertEquals(plain, facebook.albums.get(aid).location);
        // The title takes the same path on update; the stored album name must be plain with the
        // '!' kept at its end.
        assertEquals("0", send("update", "item:type=album", "album:id=" + aid, "album:title=" + text + "!").result());
        assertEquals(plain + "!", facebook.albums.get(aid).name);
        assertEquals("0", send("upload", "transfer:id=1", "child=file:///c/in/small.jpg", "item:type=content",
                "album:id=" + aid, "content:description=" + text).result());
        // The store held no photos before this upload, so its first key is the photo just made.
        String pid = facebook.photos.keySet().iterator().next();
        assertEquals(plain, facebook.photos.get(pid).caption);
        assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=" + text).result());
        assertEquals(plain, facebook.comments.get(0).body());
        assertEquals("0", send("update", "item:type=content", "content:id=" + pid, "content:description=" + text + "?").result());
        assertEquals(plain + "?", facebook.photos.get(pid).caption);
    }

    /** Facebook's error codes become result codes. */
    @Test
    public void errorCodeMapping() throws Exception {
        // An id the service doesn't know gives result 2 for album update, content update and
        // comment add alike.
        assertEquals("2", send("update", "item:type=album", "album:id=999", "album:title=New").result());
        assertEquals("2", send("update", "item:type=content", "content:id=999", "content:description=New").result());
        assertEquals("2", send("add", "item:type=comment", "content:id=999", "comment:text=New").result());
        // An empty file fails as a whole with 12, while its child entry reports item:state 4.
        Response empty = send("upload", "transfer:id=1", "child=file:///c/in/empty.mp4", "item:type=content");
        assertEquals("12", empty.result());
        assertEquals("4", empty.children.get(0).get("item:state"));
        // With every session gone the service refuses the call, which maps to 5; force-refresh
        // makes the list actually reach the service instead of the cache.
        facebook.sessions.clear();
        assertEquals("5", send("list", "item:type=album", "list:force-refresh=true").result());
        assertEquals("5", send("add", "item:type=album", "album:title=New").result());
    }

    /** Album and content lists and gets come from the cache until forced; comments never do. */
    @Test
    public void responseCacheAndForceRefresh() throws Exception {
        // Only the profile album exists at first, so the list has 1 entry.
        assertEquals(1, send("list", "item:type=album").children.size());
        String aid = addAlbum("Trip");
        // The unforced list still answers 1 from the cache though a second album exists; the
        // forced list fetches 2 and refreshes the cache, so the next unforced list shows 2 as
        // well.
        assertEquals(1, send("list", "item:type=album").children.size());
        assertEquals(2, send("list", "item:type=album", "list:force-refresh=true").children.size());
        assertEquals(2, send("list", "item:type=album").children.size());

        assertEquals("Trip", send("get", "item:type=album", "album:id=" + aid).main.get("album:title"));
        assertEquals("0", send("update", "item:type=album", "album:id=" + aid, "album:title=Journey").result());
        // A cached get keeps the old title after a successful update, until get:force-refresh is
        // given.
        assertEquals("Trip", send("get", "item:type=album", "album:id=" + aid).main.get("album:title"));
        assertEquals("Journey", send("get", "item:type=album", "album:id=" + aid, "get:force-refresh=true").main.get("album:title"));

        String pid = upload(aid, "small.jpg").get(0);
        assertEquals(1, send("list", "item:type=content", "album:id=" + aid).children.size());
        // An album's content list is cached the same way: the second upload shows only in a forced
        // list.
        upload(aid, "small.jpg");
        assertEquals(1, send("list", "item:type=content", "album:id=" + aid).children.size());
        assertEquals(2, send("list", "item:type=content", "album:id=" + aid, "list:force-refresh=true").children.size());

        // Comment lists skip the cache: the count goes from 0 to 1 after an add with no
        // force-refresh.
        assertEquals("0", send("list", "item:type=comment", "content:id=" + pid).main.get("list:entry-count"));
        assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=Hi").result());
        assertEquals("1", send("list", "item:type=comment", "content:id=" + pid).main.get("list:entry-count"));
    }

    /** A list part is [start, end), trimmed to the list; a bad range gives 2. */
    @Test
    public void listRanges() throws Exception {
        addAlbum("A");
        addAlbum("B");
        String aid = addAlbum("C");
        // The list is the profile album, then A, B and C, so entry-count is 4 and [1, 3) returns A
        // and B.
        Response part = send("list", "item:type=album", "list:start-entry=1", "list:end-entry=3");
        assertEquals("4", part.main.get("list:entry-count"));
        assertEquals("1", part.main.get("list:start-entry"));
        assertEquals("3", part.main.get("list:end-entry"));
        assertEquals(2, part.children.size());
        assertEquals("A", part.children.get(0).get("album:title"));
        assertEquals("B", part.children.get(1).get("album:title"));
        // An end of 10 is trimmed to 4, so [2, 4) returns B and C.
        Response tail = send("list", "item:type=album", "list:start-entry=2", "list:end-entry=10");
        assertEquals("4", tail.main.get("list:end-entry"));
        assertEquals("C", tail.children.get(1).get("album:title"));
        // With a start but no end entry, all 4 entries come back.
        assertEquals(4, send("list", "item:type=album", "list:start-entry=2").children.size());
        // An empty range (2, 2), a reversed one (3, 1) and a non-numeric start each give result 2.
        assertEquals("2", send("list", "item:type=album", "list:start-entry=2", "list:end-entry=2").result());
        assertEquals("2", send("list", "item:type=album", "list:start-entry=3", "list:end-entry=1").result());
        assertEquals("2", send("list", "item:type=album", "list:start-entry=a", "list:end-entry=3").result());

        String pid = upload(aid, "small.jpg").get(0);
        for (String text : List.of("one", "two", "three")) {
            assertEquals("0", send("add", "item:type=comment", "content:id=" + pid, "comment:text=" + text).result());
        }
        // Of three comments, [1, 10) is trimmed to [1, 3) and returns two and three.
        Response comments = send("list", "item:type=comment", "content:id=" + pid, "list:start-entry=1", "list:end-entry=10");
        assertEquals("3", comments.main.get("list:end-entry"));
        assertEquals(2, comments.children.size());
        assertEquals("two", comments.children.get(0).get("comment:text"));
    }

    /** The profile pictures album can be read, but not changed, removed or uploaded into. */
    @Test
    public void profileAlbumGuard() throws Exception {
        // The profile album can be read, but update, remove and upload into it each give 3 and
        // leave its name and the photo store unchanged, while the same update on an ordinary album
        // gives 0.
        String profile = profileAlbumId();
        assertEquals("Profile Pictures", send("get", "item:type=album", "album:id=" + profile).main.get("album:title"));
        assertEquals("3", send("update", "item:type=album", "album:id=" + profile, "album:title=Mine").result());
        assertEquals("3", send("remove", "item:type=album", "album:id=" + profile).result());
        Response upload = send("upload", "transfer:id=1", "child=file:///c/in/small.jpg", "item:type=content",
                "album:id=" + profile);
        assertEquals("3", upload.result());
        assertEquals("Profile Pictures", facebook.albums.get(profile).name);
        assertTrue(facebook.photos.isEmpty());
        String aid = addAlbum("Trip");
        assertEquals("0", send("update", "item:type=album", "album:id=" + aid, "album:title=Mine").result());
    }
}
