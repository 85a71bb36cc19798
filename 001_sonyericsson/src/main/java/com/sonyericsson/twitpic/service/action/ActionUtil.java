/*
 * Helpers for handlers that use HTTP or local files. doHttpRequest runs a request, maps the
 * response through resultFromHttpResponseCode and raises a ServiceException for any result other
 * than 0. getTempDir builds a "temp" directory URL under a base directory and tries to create that
 * directory.
 */
package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Utility class containing methods common to all ActionHandler classes
 */
public abstract class ActionUtil {

    /**
     * Performs the HTTP request and takes care of possible exceptions.
     * @param request the HTTP request to perform
     * @throws ServiceException if the HTTP request fails
     */
    public static void doHttpRequest(HttpRequest request)
            throws ServiceException {
        int result = 12;
        try {
            HttpUtil.doRequest(request);
            result = resultFromHttpResponseCode(request.getResponseCode());
        } catch (IOException e) {
            result = 8;
        }
        // Callers return normally only when the response mapped to 0; every other outcome,
        // including 8 for an IOException, is raised as a ServiceException carrying that code.
        if (result != 0) {
            throw new ServiceException(result);
        }
    }

    /**
     * Maps from HTTP response codes to Result codes.
     * @param responseCode the HTTP response code
     * @return the result code
     */
    public static int resultFromHttpResponseCode(int responseCode) {
        int result;
        // Several HTTP codes share one result: 201 gives 0 like 200, 403 gives 5 like 401, and an
        // unlisted code such as 302 falls through to 12.
        switch (responseCode) {
            case HttpConnection.HTTP_OK:
            case HttpConnection.HTTP_CREATED:
                result = 0;
                break;
            case HttpConnection.HTTP_BAD_REQUEST:
            case HttpConnection.HTTP_NOT_FOUND:
                result = 2;
                break;
            case HttpConnection.HTTP_UNAUTHORIZED:
            case HttpConnection.HTTP_FORBIDDEN:
                result = 5;
                break;
            case HttpConnection.HTTP_UNAVAILABLE:
                result = 6;
                break;
            case HttpConnection.HTTP_INTERNAL_ERROR:
                result = 7;
                break;
            default:
                result = 12;
        }
        return result;
    }

    private static String getFullDir(String baseDir, String dir) {
        String fullDir = null;
        if (baseDir.endsWith("/")) {
            fullDir = new StringBuffer(baseDir).append(dir).toString();
        } else {
            fullDir = new StringBuffer(baseDir).append("/").append(dir).toString();
        }
        FileConnection fc = null;
        // An IOException is swallowed, so the URL is returned whether or not the directory could
        // be opened or created.
        try {
            fc = (FileConnection) Connector.open(fullDir);
            if (!fc.exists()) {
                fc.mkdir();
            }
        } catch (IOException e) {
            // Continue.
        } finally {
            // The connection is closed on every path, after the existence check and any mkdir.
            IOUtil.closeConnection(fc);
        }
        return fullDir;
    }

    public static String getTempDir(String baseDir) {
        return getFullDir(baseDir, "temp");
    }
}
