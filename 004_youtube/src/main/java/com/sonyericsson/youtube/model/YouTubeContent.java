package com.sonyericsson.youtube.model;

import com.sonyericsson.webalbum.model.Content;

/**
 * A YouTube video: a content with the settings that an update must send back unchanged.
 * Geo data and the embedding flag hold their tag name when the video has them.
 */
public class YouTubeContent extends Content {

    /**
     * Set from the entry's category text. Uploads never use it; they always send
     * Config.CAT_PEOPLE.
     */
    private String category;

    private String geoRss;

    private String location;

    /**
     * Null when the entry had no such element; the element's text is not kept.
     */
    private String noEmbed;

    /**
     * Only the first thumbnail of an entry is stored here.
     */
    private String videoThumbnail;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGeoRss() {
        return geoRss;
    }

    public void setGeoRss(String geoRss) {
        this.geoRss = geoRss;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNoEmbed() {
        return noEmbed;
    }

    public void setNoEmbed(String noEmbed) {
        this.noEmbed = noEmbed;
    }

    /**
     * @return the URL of the video's thumbnail image
     */
    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
