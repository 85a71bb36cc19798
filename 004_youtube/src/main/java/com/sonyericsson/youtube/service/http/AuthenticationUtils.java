package com.sonyericsson.youtube.service.http;

import java.util.Hashtable;

/**
 * This class provides utility methods for creating authentication headers.
 */
public class AuthenticationUtils {
    /**
     * Creates a hashtable containing the needed headers for all authenticated requests.
     *
     * @param token the user's authentication token obtained from the YouTube sign-on process
     * @return hashtable with headers
     */
    public static Hashtable createHeaders(String token) {
        // A new table on each call, so callers can add headers to it without affecting other
        // requests.
        Hashtable headers = new Hashtable();
        headers.put("Authorization", new StringBuffer("GoogleLogin auth=")
                                     .append(token).toString());
        return headers;
    }
}
