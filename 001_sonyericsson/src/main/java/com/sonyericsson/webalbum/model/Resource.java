/*
 * Holds a file's type, remote URL, local copy URL and content type; the type is fixed at
 * construction, and the rest stay null until set.
 */
package com.sonyericsson.webalbum.model;

/**
 * A file of an entry: its remote URL and its local copy.
 */
public class Resource {

    private String type;

    private String url;

    /**
     * Kept apart from url so that one resource can name both its remote file and a local copy.
     */
    private String localUrl;

    private String contentType;

    public Resource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
