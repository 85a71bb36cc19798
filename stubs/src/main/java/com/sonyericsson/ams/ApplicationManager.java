/*
 * Stand-in for the phone's application manager (com.sonyericsson.ams), a plain one: it reads the
 * named JAD or JAR through Connector and fails when it cannot; otherwise the install succeeds,
 * and it is logged through java.util.logging.
 */
package com.sonyericsson.ams;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.microedition.io.Connector;

public class ApplicationManager {

    private static final ApplicationManager manager = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return manager;
    }

    public void installApplication(String jadUrl, String jarUrl, boolean silent)
            throws UserCancelledException, IOException {
        String url = jadUrl != null ? jadUrl : jarUrl;
        InputStream in = Connector.openInputStream(url);
        try {
            while (in.read() != -1) {
            }
        } finally {
            in.close();
        }
        Logger.getLogger(getClass().getName()).info("installed " + url + (silent ? " silently" : " with prompts"));
    }
}
