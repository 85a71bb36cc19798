package com.sonyericsson.webalbum.model;

/**
 * An image file of an entry, with the box it fits in.
 */
public class ImageResource extends Resource {

    private int width;

    private int height;

    /**
     * The URL and content type go through the setters. The width and height cannot change after
     * construction.
     */
    public ImageResource(String type, String url, String contentType, int width, int height) {
        super(type);
        setUrl(url);
        setContentType(contentType);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
