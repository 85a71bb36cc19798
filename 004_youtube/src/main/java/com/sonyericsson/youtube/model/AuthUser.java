package com.sonyericsson.youtube.model;

/**
 * A signed-in user: display name, YouTube user name and authentication token.
 */
public class AuthUser {

    private String name;

    private String nickname;

    private String authToken;

    /**
     * There are no setters, so the values given here are kept for the object's lifetime.
     */
    public AuthUser(String name, String nickname, String authToken) {
        this.name = name;
        this.nickname = nickname;
        this.authToken = authToken;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAuthToken() {
        return authToken;
    }
}
