package com.sonyericsson.webalbum.action;

/**
 * One data of an action: a URL and its attributes.
 */
public class ActionData {

    /**
     * Null until set; the upload handler treats a null URL as missing input.
     */
    private String url;

    private Attributes attributes = new Attributes();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Replaces the whole list; handlers use this to swap their input for the reply.
     */
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }
}
