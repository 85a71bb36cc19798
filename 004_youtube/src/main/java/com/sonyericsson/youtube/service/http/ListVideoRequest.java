package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.xml.XmlException;
import com.sonyericsson.webalbum.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Sends a GET request to the server trying to retrieve a list of videos uploaded
 * by a particular user.
 */
public class ListVideoRequest extends YouTubeRequest {

    /**
     * Constructs a GET request.
     *
     * @param uri the url from which the request is sent
     * @param headers request headers
     * @param parser {@link XmlParser} instance
     */
    public ListVideoRequest(String uri, Hashtable headers, XmlParser parser) {
        // The superclass also receives the parser, but the field is set here because
        // readResponseBody uses it.
        super("GET", parser, uri, headers);
        this.parser = parser;
    }

    //===================== RESPONSE =====================

    /**
     * Parses response and saves it to the cache.
     *
     * @param is response stream
     */
    public void readResponseBody(InputStream is) throws IOException {
        // Only a 200 response is cached and parsed; any other code is ignored and the stream is
        // not read.
        int code = getResponseCode();
        switch (code) {
            case 200:
                // Cache the response
                InputStream cis = cacheResponse(is);
                // A null stream means caching failed, and then parsing is skipped too.
                if (cis != null) {
                    try {
                        parser.parse(cis);
                    } catch (XmlException e) {
                        // Parse errors are logged and not rethrown, so the caller sees a normal
                        // return with a partly filled parser.
                        Log.logException(e);
                    }
                }
                break;
        }
    }
}
