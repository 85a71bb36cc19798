package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.xml.XmlException;
import com.sonyericsson.webalbum.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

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
        super("GET", parser, uri, headers);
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
            case HttpConnection.HTTP_OK:
                // Cache the response
                InputStream cis = cacheResponse(is);
                // The copy is returned even when writing the cache file fails.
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
