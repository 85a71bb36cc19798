/*
 * Checks the shared rules the jobs build on, without running a suite. The tests cover how
 * invocation arguments split into main and child data and are written back, and how Attributes
 * orders names. They also cover how attribute values are percent-encoded, how entries become
 * attributes, and how the upload XML parser picks values by element path. The rest cover how
 * refused HTTP methods are sent, how the file cache is trimmed and how OAuth requests are signed.
 * Each test drives one utility with fixed input and asserts exact output.
 */
package com.sonyericsson.webalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.twitpic.service.action.ActionHandlerUtil;
import com.sonyericsson.twitpic.service.xml.UploadLinkParser;
import com.sonyericsson.twitpic.utils.OAuthUtil;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.AttributeCodec;
import com.sonyericsson.webalbum.codec.ContentCodec;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.codec.ImageResourceCodec;
import com.sonyericsson.webalbum.codec.ResourceCodec;
import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.invocation.InvocationAction;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.ImageResource;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.StringMap;

import com.sun.net.httpserver.HttpServer;

import host.PhoneHttp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.content.Invocation;
import javax.microedition.io.file.FileConnection;

import org.junit.Test;

/**
 * The framework rules that the jobs rest on.
 */
public class FrameworkRulesTest {

    @Test
    public void invocationFormatBothWays() {
        Invocation invocation = new Invocation("file:///c/wa/", null, "Suite");
        invocation.setAction("upload");
        // Arguments before the first child= belong to the main data, and x=a=b splits at its first
        // '=', so its value is a=b. A child= with nothing after it starts a child with a null URL,
        // and flag, having no '=', is not kept.
        invocation.setArgs(new String[] {"transfer:id=1", "x=a=b", "child=file:///c/in/p.jpg",
            "item:type=content", "content:description=Hi", "child=", "flag"});
        InvocationAction action = new InvocationAction(invocation);
        assertEquals("upload", action.getAction());
        assertEquals("file:///c/wa/", action.getMainData().getUrl());
        assertEquals("a=b", action.getMainData().getAttributes().get("x"));
        assertEquals(2, action.getChildDataCount());
        assertEquals("file:///c/in/p.jpg", action.getChildData(0).getUrl());
        assertEquals("Hi", action.getChildData(0).getAttributes().get("content:description"));
        assertNull(action.getChildData(1).getUrl());
        // transfer:id stays with the main data and is not copied into the children.
        assertNull(action.getChildData(0).getAttributes().get("transfer:id"));

        // On write-back the new main attributes replace the old ones, a null value is left out of
        // the arguments, and result, set at index 0, comes first.
        Attributes out = new Attributes();
        out.set("transfer:id", "1");
        out.set("missing", null);
        out.set("result", "0", 0);
        action.getMainData().setAttributes(out);
        action.getMainData().setUrl("file:///c/wa/icon.png");
        action.getChildData(1).getAttributes().set("item:state", "4");
        assertEquals(invocation, action.getInvocation());
        assertEquals("file:///c/wa/icon.png", invocation.getURL());
        // The written arguments list the main attributes, then each child= followed by its own
        // attributes in order, so item:state=4 follows the empty child= and flag is gone.
        assertArrayEquals(new String[] {"result=0", "transfer:id=1", "child=file:///c/in/p.jpg",
            "item:type=content", "content:description=Hi", "child=", "item:state=4"}, invocation.getArgs());
    }

    @Test
    public void attributesKeepTheirOrder() {
        Attributes attributes = new Attributes();
        attributes.set("a", "1");
        attributes.set("b", "2");
        attributes.set("a", "3");
        attributes.set("c", "4", 0);
        attributes.set("b", "5", 9);
        // Trace: a and b go to 0 and 1, and setting a again only changes its value to 3. c
        // inserted at 0 shifts them to 1 and 2, and b set with index 9 stays last at 2 with value
        // 5.
        assertEquals("c a b", attributes.getName(0) + " " + attributes.getName(1) + " " + attributes.getName(2));
        assertEquals("3", attributes.get("a"));
        assertEquals("5", attributes.getValue(2));
        assertNull(attributes.get("d"));
    }

    @Test
    public void attributeCodecRoundTrips() {
        String text = "100% \u00e9t\u00e9\n+ \ud83d\ude00";
        // Encoding escapes '%' as %25, a newline as %0A and each UTF-8 byte of a non-ASCII
        // character, so é becomes %C3%A9 and the surrogate pair becomes four escapes. Spaces and
        // '+' pass through unchanged.
        String encoded = AttributeCodec.encodeAttribute(text);
        assertEquals("100%25 %C3%A9t%C3%A9%0A+ %F0%9F%98%80", encoded);
        assertEquals(text, AttributeCodec.decodeAttribute(encoded));
        assertEquals("plain text", AttributeCodec.encodeAttribute("plain text"));
        // Decoding leaves a '+', a malformed escape and a trailing '%' as they are.
        assertEquals("a+b%zz%", new AttributeCodec().decode("a+b%zz%"));
        assertNull(AttributeCodec.decodeAttribute(null));
    }

    @Test
    public void entryCodecRoundTripsContent() {
        EntryCodec.registerCodec(Content.class, new ContentCodec());
        ResourceCodec.registerCodec(ImageResource.class, new ImageResourceCodec());
        Content content = new Content();
        content.setId("42");
        content.setTimestamp(1234);
        content.setDescription("caf\u00e9 100%");
        content.setAlbumId("7");
        content.addResource(new ImageResource("thumbnail", "http://host/t.jpg", "image/jpeg", 75, 50));
        Attributes attributes = EntryCodec.encodeEntry(content);
        assertEquals("content", attributes.get("item:type"));
        assertEquals("42", attributes.get("content:id"));
        assertEquals("1234", attributes.get("content:timestamp"));
        // Text values are percent-encoded, the timestamp is a plain decimal, and each resource's
        // fields take its name as prefix, as thumbnail:url and thumbnail:width.
        assertEquals("caf%C3%A9 100%25", attributes.get("content:description"));
        assertEquals("http://host/t.jpg", attributes.get("thumbnail:url"));
        assertEquals("75", attributes.get("thumbnail:width"));

        Content decoded = (Content) EntryCodec.decodeEntry(attributes);
        assertEquals("42", decoded.getId());
        assertEquals("caf\u00e9 100%", decoded.getDescription());
        assertEquals("7", decoded.getAlbumId());
        attributes.set("item:type", "album");
        // Once item:type says album, decodeEntry returns null instead of a Content.
        assertNull(EntryCodec.decodeEntry(attributes));
    }

    @Test
    public void xmlParserFollowsPaths() throws Exception {
        UploadLinkParser parser = new UploadLinkParser();
        // The parser takes the id from image/id rather than the nested user/id, and the page URL
        // from image/url; a success maps to error code 0.
        parser.parse(new ByteArrayInputStream(("<?xml version=\"1.0\"?><image><id>ab</id><text>t &amp; u</text>"
                + "<url>http://twitpic.com/ab</url><user><id>9</id><screen_name>al</screen_name></user></image>")
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals("ab", parser.getEntry().getId());
        assertEquals("http://twitpic.com/ab", parser.getEntry().getWebPageUrl());
        assertEquals(0, ActionHandlerUtil.mapErrorCode(parser.getErrorCode()));

        parser = new UploadLinkParser();
        // An errors document leaves no entry but keeps the message, and its code 401 maps to 5.
        parser.parse(new ByteArrayInputStream("<errors><error><code>401</code><message>no</message></error></errors>"
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals("no", parser.getErrMessage());
        assertEquals(5, ActionHandlerUtil.mapErrorCode(parser.getErrorCode()));
        assertNull(parser.getEntry());
    }

    @Test
    public void httpUtilOverridesRefusedMethods() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free loopback port. The handler records each request's
        // method, override header and body, then answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            seen.add(exchange.getRequestMethod() + " " + override + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/item";
        try {
            // The phone refuses PUT and DELETE: they go as POST with the override header.
            HttpUtil.setConnectionFactory(name -> new PhoneHttp().open(name));
            HttpRequest put = new HttpRequest("PUT", url) {
                public void writeBody(OutputStream out) throws java.io.IOException {
                    out.write("abc".getBytes());
                }
            };
            HttpUtil.doRequest(put);
            assertEquals(200, put.getResponseCode());
            HttpRequest delete = new HttpRequest("DELETE", url) {
            };
            HttpUtil.doRequest(delete);
            assertEquals(200, delete.getResponseCode());
        } finally {
            server.stop(0);
        }
        // The DELETE request has no body, so its entry ends right after the override name.
        assertEquals(List.of("POST PUT abc", "POST DELETE "), seen);
    }

    @Test
    public void cacheTrimsInvalidThenLeastRecentlyUsed() throws Exception {
        new org.microemu.cldc.file.FileSystem().registerImplementation(new HashMap<>());
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/cachetest");
        CacheUtil.setCacheDirUrl("file:///c/cachetest/");
        String[] urls = new String[3];
        // Three 100-byte files are written and marked valid, 5 ms apart so their times differ.
        for (int i = 0; i < 3; i++) {
            urls[i] = CacheUtil.getCachedFileUrl("http://host/" + i);
            FileConnection file = CacheUtil.createCachedFile(urls[i]);
            try (OutputStream out = file.openOutputStream()) {
                out.write(new byte[100]);
            }
            file.close();
            CacheUtil.markCachedFileAsValid(urls[i]);
            Thread.sleep(5);
        }
        // The same remote URL maps to the same cache file URL each time.
        assertEquals(urls[0], CacheUtil.getCachedFileUrl("http://host/0"));
        // Marking the first file used makes the second the least recently used; the partial file
        // is created but never marked valid.
        CacheUtil.markCachedFileAsUsed(urls[0]);
        CacheUtil.createCachedFile(CacheUtil.getCachedFileUrl("partial")).close();
        assertFalse(CacheUtil.cachedFileIsValid(CacheUtil.getCachedFileUrl("partial")));

        CacheUtil.setCacheDirUrl("file:///c/cachetest/");
        // Trace for a 250-byte goal: the invalid partial file goes first. The 300 bytes of valid
        // files are still over the goal, so the least recently used one, the second, is removed,
        // leaving 200 bytes.
        CacheUtil.trimCache(250);
        assertTrue(CacheUtil.cachedFileIsValid(urls[0]));
        assertFalse(CacheUtil.cachedFileIsValid(urls[1]));
        assertTrue(CacheUtil.cachedFileIsValid(urls[2]));
        assertEquals(sorted(new String[] {"cache.idx", urls[0].substring(urls[0].lastIndexOf('/') + 1),
            urls[2].substring(urls[2].lastIndexOf('/') + 1)}), sorted(dir.list()));
        // A zero goal removes every cached file; only the index file cache.idx remains.
        CacheUtil.trimCache(0);
        assertEquals(List.of("cache.idx"), sorted(dir.list()));
    }

    /**
     * Copies and sorts the names so directory listings compare regardless of their order.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(List.of(names));
        list.sort(null);
        return list;
    }

    @Test
    public void oauthSignsEncodedSortedParameters() throws Exception {
        StringMap oauth = new StringMap();
        oauth.put("oauth_version", "1.0");
        oauth.put("oauth_nonce", "n0nce");
        oauth.put("oauth_consumer_key", "key");
        StringMap xauth = new StringMap();
        // Values are URL-encoded once here and again inside the base string, so a space ends up as
        // %2520 and '&' as %2526. Parameters from both maps are sorted by name together.
        xauth.put("x_auth_username", OAuthUtil.URLEncode("al ice"));
        xauth.put("x_auth_password", OAuthUtil.URLEncode("p&s=s+\u00e9"));
        String base = OAuthUtil.getSignatureBaseString("POST", "https://api.twitter.com/oauth/access_token", oauth, xauth);
        assertEquals("POST&https%3A%2F%2Fapi.twitter.com%2Foauth%2Faccess_token&oauth_consumer_key%3Dkey%26"
                + "oauth_nonce%3Dn0nce%26oauth_version%3D1.0%26x_auth_password%3Dp%2526s%253Ds%252B%25C3%25A9%26"
                + "x_auth_username%3Dal%2520ice", base);
        // The expected signature is HMAC-SHA1 of the base string with key secret&token,
        // Base64-encoded, then URL-encoded as getSignature returns it.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret&token".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        assertEquals(OAuthUtil.URLEncode(expected), OAuthUtil.getSignature(base, "secret&token"));
    }
}
