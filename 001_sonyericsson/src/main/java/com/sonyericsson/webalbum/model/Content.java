/*
 * Holds a photo's or video's descriptive text, the album it belongs to and its access and resize
 * settings, on top of the common entry fields; every field is a plain string, null until set.
 */
package com.sonyericsson.webalbum.model;

/**
 * A photo or video.
 */
public class Content extends Entry {

    private String title;

    private String description;

    private String text;

    private String medium;

    private String access;

    /**
     * All keywords are held as one string; no splitting happens here.
     */
    private String keywords;

    /**
     * Links the content to its album by id string only, not by object reference.
     */
    private String albumId;

    /**
     * A string rather than a boolean; it is stored and returned as given, without parsing.
     */
    private String disableResize;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getDisableResize() {
        return disableResize;
    }

    public void setDisableResize(String disableResize) {
        this.disableResize = disableResize;
    }
}
