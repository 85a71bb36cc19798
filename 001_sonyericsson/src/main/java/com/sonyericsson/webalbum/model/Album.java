/*
 * Holds an album's title, description and access setting on top of the common entry fields; each
 * setter stores any string as given, and each field is null until set.
 */
package com.sonyericsson.webalbum.model;

/**
 * An album of contents. Access is "public", "private" or "contacts".
 */
public class Album extends Entry {

    private String title;

    private String description;

    private String access;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }
}
