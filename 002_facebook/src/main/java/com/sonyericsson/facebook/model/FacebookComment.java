package com.sonyericsson.facebook.model;

import com.sonyericsson.webalbum.model.Comment;

/**
 * A Facebook photo comment; the author id is the commenting user's uid.
 */
public class FacebookComment extends Comment {

    /**
     * Kept as the uid string it was given; it is not turned into a name here.
     */
    private String authorId;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
