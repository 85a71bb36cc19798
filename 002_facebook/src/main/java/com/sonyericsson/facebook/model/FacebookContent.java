/*
 * Keeps a photo's owner, creation time and source image URLs alongside the fields of Content. Only
 * the big and small source URLs have getters, for code that builds the content and thumbnail
 * images from them.
 */
package com.sonyericsson.facebook.model;

import com.sonyericsson.webalbum.model.Content;

/**
 * A Facebook photo, as photos.get describes it; src_big and src_small become its content and
 * thumbnail images.
 */
public class FacebookContent extends Content {

    private String owner;

    private String src;

    private String srcBig;

    private String srcSmall;

    private String created;

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrcBig() {
        return srcBig;
    }

    public void setSrcBig(String srcBig) {
        this.srcBig = srcBig;
    }

    public String getSrcSmall() {
        return srcSmall;
    }

    public void setSrcSmall(String srcSmall) {
        this.srcSmall = srcSmall;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
