package com.sonyericsson.picasaweb.service.http;

import java.util.Hashtable;

/**
 * The headers of requests made for the signed-in user.
 */
public class Authentication {

    /**
     * @param authToken the user's ClientLogin token
     * @return a new table with the Authorization header
     */
    public static Hashtable createHeaders(String authToken) {
        Hashtable headers = new Hashtable();
        // The token goes in as given; a null token yields "GoogleLogin auth=null".
        headers.put("Authorization", "GoogleLogin auth=" + authToken);
        return headers;
    }
}
