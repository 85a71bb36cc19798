package com.sonyericsson.picasaweb.service.http;

import com.sonyericsson.picasaweb.service.xml.EntryParser;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.transfer.TransferRequest;
import com.sonyericsson.webalbum.xml.XmlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Posts a photo's bytes to an album's feed; the reply is the new photo's entry.
 */
public class UploadContentRequest extends TransferRequest {

    private static final int BUFFER_SIZE = 1024;

    private InputStream body;

    private EntryParser parser;

    /**
     * @param url the album's feed
     * @param headers the request headers
     * @param body the photo's bytes; not closed here
     * @param contentType the photo's content type
     * @param parser parses the reply
     */
    public UploadContentRequest(String url, Hashtable headers, InputStream body,
            String contentType, EntryParser parser) {
        super("POST", url, headers, BUFFER_SIZE);
        this.body = body;
        this.parser = parser;
        addHeader("Content-Type", contentType);
    }

    public void writeBody(OutputStream out) throws IOException {
        // Reads the photo's stream to its end; the caller closes it.
        copyStream(body, out);
    }

    public void readResponseBody(InputStream in) throws IOException {
        // Only a 200 or 201 body is parsed; on other codes the parser keeps nothing and
        // getFirstEntry gives null.
        if (getResponseCode() == HttpConnection.HTTP_OK
                || getResponseCode() == HttpConnection.HTTP_CREATED) {
            try {
                parser.parse(in);
            } catch (XmlException e) {
                Log.error(this, "XmlException parsing response: " + e.getMessage());
            }
        }
    }
}
