package com.sonyericsson.webalbum.http;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Opens the connections that {@link HttpUtil} uses.
 */
public interface ConnectionFactory {

    /**
     * Throws IOException when no connection can be opened for the URL.
     */
    public Connection open(String url) throws IOException;
}
