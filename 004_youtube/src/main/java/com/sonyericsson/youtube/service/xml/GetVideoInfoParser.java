package com.sonyericsson.youtube.service.xml;

import com.sonyericsson.webalbum.xml.XmlParser;
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.utils.Constants;

import org.xml.sax.Attributes;

/**
 * Parses a video's Atom entry (API version 2) into a YouTubeContent: the bare video id, its web
 * page, the media:group values and thumbnail, access "private" if yt:private is there, location,
 * and yt:noembed and georss:where as markers.
 */
public class GetVideoInfoParser extends XmlParser {

    /** The path of the entry element. */
    private String entryPath;

    /** The entry being parsed, or the last one. */
    private YouTubeContent content;

    public GetVideoInfoParser() {
        // A single-entry reply has its entry at the document root.
        this("/entry");
    }

    /**
     * @param entryPath the path of the entry elements, e.g. "/feed/entry"
     */
    protected GetVideoInfoParser(String entryPath) {
        this.entryPath = entryPath;
    }

    public void startElement(String name, Attributes attrs) {
        // Each entry element starts a fresh YouTubeContent, so in a feed every entry replaces the
        // one before.
        if (isCurrentPath(entryPath)) {
            content = new YouTubeContent();
        } else if (content == null) {
            return;
        } else if (name.equals(Config.XML_PRIVATE_TAG)) {
            content.setAccess(Config.ACCESS_PRIVATE);
        } else if (isCurrentPath(entryPath + "/" + Config.XML_NOEMBED_TAG)) {
            content.setNoEmbed(name);
        } else if (isCurrentPath(entryPath + "/" + Config.XML_GEORSS_TAG)) {
            content.setGeoRss(name);
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_THUMBNAIL_URL_TAG)) {
            // the first thumbnail is the default one
            if (content.getVideoThumbnail() == null) {
                content.setVideoThumbnail(attrs.getValue(Config.XML_THUMB_URL));
            }
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_LINK_TAG)
                && "alternate".equals(attrs.getValue(Config.XML_REL))) {
            content.setWebPageUrl(attrs.getValue(Config.XML_HREF));
        }
    }

    protected void characters(String name, char[] ch, int start, int length) {
        String text = new String(ch, start, length);
        // All these paths lie inside an entry, so content is set by the time they match. The id is
        // cut after the last ':' and trimmed; text with no ':' is kept whole. The other values are
        // stored untrimmed.
        if (isCurrentPath(entryPath + "/" + Constants.ENTRY_ID_TAG)) {
            // "tag:youtube.com,2008:video:<id>"
            content.setId(text.substring(text.lastIndexOf(':') + 1).trim());
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_TITLE_TAG)) {
            content.setTitle(text);
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_DESCRIPTION_TAG)) {
            content.setDescription(text);
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_KEYWORDS_TAG)) {
            content.setKeywords(text);
        } else if (isCurrentPath(entryPath + "/" + Constants.ENTRY_CATEGORY_TAG)) {
            content.setCategory(text);
        } else if (isCurrentPath(entryPath + "/" + Config.XML_LOCATION_TAG)) {
            content.setLocation(text);
        }
    }

    /**
     * @return the entry, or null if there was none
     */
    public YouTubeContent getContent() {
        return content;
    }

    public String getTitle() {
        return content == null ? null : content.getTitle();
    }

    public String getDescription() {
        return content == null ? null : content.getDescription();
    }

    public String getKeywords() {
        return content == null ? null : content.getKeywords();
    }

    public String getCategory() {
        return content == null ? null : content.getCategory();
    }

    public String getGeoRss() {
        return content == null ? null : content.getGeoRss();
    }

    public String getLocation() {
        return content == null ? null : content.getLocation();
    }

    public String getNoEmbed() {
        return content == null ? null : content.getNoEmbed();
    }

    /**
     * @return "private" if the video is private, else null
     */
    public String getAccess() {
        return content == null ? null : content.getAccess();
    }
}
