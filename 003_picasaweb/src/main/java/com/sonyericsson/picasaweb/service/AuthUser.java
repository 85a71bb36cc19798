package com.sonyericsson.picasaweb.service;

/**
 * The signed-in user, kept in RMS as one string: the ClientLogin token.
 */
public class AuthUser {

    private String authToken;

    /**
     * @param serialized what {@link #toString()} gave, or null (or empty) for no user
     */
    public AuthUser(String serialized) {
        // An empty string counts as no user, so toString then gives null, not "".
        authToken = serialized == null || serialized.length() == 0 ? null : serialized;
    }

    /**
     * @return the ClientLogin token, or null if no user is signed in
     */
    public String getAuthToken() {
        return authToken;
    }

    public String toString() {
        return authToken;
    }
}
