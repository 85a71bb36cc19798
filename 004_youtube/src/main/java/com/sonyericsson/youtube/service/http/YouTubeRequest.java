package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.xml.XmlException;
import com.sonyericsson.webalbum.xml.XmlParser;
import com.sonyericsson.youtube.service.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * A request to YouTube's data API (version 2) whose reply, if 200, is parsed with an XmlParser.
 */
public class YouTubeRequest extends HttpRequest {

    /** Parses the response. */
    protected XmlParser parser;

    /** The request URL, also the key of its cached response. */
    private String requestUrl;

    /**
     * @param method the HTTP method
     * @param parser parses the response
     * @param url the request URL
     * @param headers the request headers, e.g. the authorization
     */
    public YouTubeRequest(String method, XmlParser parser, String url, Hashtable headers) {
        super(method, url, headers);
        this.parser = parser;
        this.requestUrl = url;
        // Every request carries the API version 2 header and the developer key.
        addHeader("GData-Version", "2");
        addHeader("X-GData-Key", "key=" + Config.DEVELOPER_KEY);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void readResponseBody(InputStream is) throws IOException {
        // Bodies of replies other than 200 are not parsed.
        if (getResponseCode() == HttpConnection.HTTP_OK) {
            parseResponse(is);
        }
    }

    /**
     * Parses a response; an XML error is logged.
     */
    public void parseResponse(InputStream is) throws IOException {
        try {
            parser.parse(is);
        } catch (XmlException e) {
            Log.logException(e);
        }
    }

    /**
     * Copies the response into the cache file of the request URL and marks it valid.
     *
     * @param is the response
     * @return a stream on the copy
     */
    protected InputStream cacheResponse(InputStream is) throws IOException {
        // The whole response is read into memory so the same bytes can go to both the cache and
        // the caller.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IOUtil.copyStream(is, bytes);
        byte[] data = bytes.toByteArray();
        String cacheUrl = CacheUtil.getCachedFileUrl(requestUrl);
        FileConnection fc = null;
        OutputStream os = null;
        try {
            // A null cache URL means nothing is cached; the response is still returned.
            if (cacheUrl != null) {
                fc = CacheUtil.createCachedFile(cacheUrl);
                os = fc.openOutputStream();
                os.write(data);
                // The stream is closed before the file is marked valid, so a failed write leaves
                // the file unmarked.
                os.close();
                CacheUtil.markCachedFileAsValid(cacheUrl);
            }
        } catch (IOException e) {
            // A failure to cache is only logged; the caller still gets the data.
            Log.error(this, "IOException saving response to cache: " + e.getMessage());
        } finally {
            IOUtil.closeOutputStream(os);
            IOUtil.closeConnection(fc);
        }
        return new ByteArrayInputStream(data);
    }
}
