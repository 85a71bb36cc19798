/*
 * Issues a GET with optional headers and, only when the response code is 200, copies the body into
 * the given stream through the base class's counting, cancellable copy with a 4096-byte buffer.
 */
package com.sonyericsson.webalbum.service.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * A GET request whose response body, on success, is copied into a stream.
 */
public class DownloadRequest extends TransferRequest {

    private static final int BUFFER_SIZE = 4096;

    private OutputStream out;

    public DownloadRequest(String url, OutputStream out) {
        this(url, null, out);
    }

    public DownloadRequest(String url, Hashtable headers, OutputStream out) {
        super("GET", url, headers, BUFFER_SIZE);
        this.out = out;
    }

    public void readResponseBody(InputStream in) throws IOException {
        // Any other code leaves the stream untouched and the body unread.
        if (getResponseCode() == HttpConnection.HTTP_OK) {
            copyStream(in, out);
        }
    }
}
