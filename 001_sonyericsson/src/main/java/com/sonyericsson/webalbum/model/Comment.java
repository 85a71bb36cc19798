/*
 * Holds a comment's text, the id of the content it belongs to and its author's names, on top of
 * the common entry fields; every field starts null and is stored as given.
 */
package com.sonyericsson.webalbum.model;

/**
 * A comment on a content, with its author.
 */
public class Comment extends Entry {

    private String text;

    /**
     * Links the comment to its content by id string, not by object reference.
     */
    private String contentId;

    private String authorName;

    private String authorNickName;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorNickName() {
        return authorNickName;
    }

    public void setAuthorNickName(String authorNickName) {
        this.authorNickName = authorNickName;
    }
}
