/*
 * Opens each URL with the platform's Connector in its default read-write mode, for callers that
 * take a ConnectionFactory.
 */
package com.sonyericsson.webalbum.http;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Opens connections through {@link Connector}.
 */
public class DefaultConnectionFactory implements ConnectionFactory {

    public Connection open(String url) throws IOException {
        return Connector.open(url);
    }
}
