/*
 * Collects the values of a photo or video upload response as the XML parse runs through
 * FacebookParser. The base class tracks the current element path and hands text to characters
 * together with the innermost tag name. This subclass copies the text into a field only when both
 * the full path and that tag match. The type given to the constructor chooses which set of fields
 * is read, while the link is read for either type. Callers read the getters once parsing is over,
 * and any field whose element never appeared stays null.
 */
package com.sonyericsson.facebook.service.xml;

import com.sonyericsson.facebook.utils.Constants;

public class UploadParser extends FacebookParser {

    /**
     * Photo fields, set only when type is "image"; each matching text call replaces the field, so
     * a repeated element keeps only the last text delivered.
     */
    private String pid = null;
    private String aid = null;
    private String owner = null;
    private String src = null;
    private String srcBig = null;
    private String srcSmall = null;
    private String link = null;
    private String caption = null;

    /**
     * Chosen once in the constructor and never reassigned; it decides which branch of characters
     * runs for the whole parse.
     */
    private String type = null;
    // Notice! video
    private static final String PHOTO_UPLOAD_PATH = "/photos_upload_response";
    /**
     * Root of the video response; the video paths below are built from it, for example
     * "/video_upload_response/vid".
     */
    private static final String VIDEO_UPLOAD_PATH = "/video_upload_response";
    /**
     * Video fields, set only when type is "video".
     */
    private String vid = null;
    private String title = null;
    private String description = null;

    /**
     * UploadParser
     * @param type "image" == Image upload
     *             "video" == Video upload
     */
    public UploadParser(String type) {
        // Must not be null: characters calls type.equalsIgnoreCase on every text event, so a null
        // type throws NullPointerException at the first text.
        this.type = type;
    }

    protected void characters(String thisTag, char[] ch, int start, int length) {
        super.characters(thisTag, ch, start, length);
        // The match ignores case, so "IMAGE" also selects photo fields; a type that is neither
        // "image" nor "video" skips both blocks and only link is collected.
        if (type.equalsIgnoreCase(Constants.MIME_IMAGE_TYPE)) {
            // Both checks must hold: the path such as "/photos_upload_response/pid" and the tag
            // "pid", so a pid nested deeper in the response is ignored.
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_PID_TAG))
                    && thisTag.equals(XMLConstants.XML_PID_TAG)) {
                pid = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_ALBUM_ID_TAG))
                    && thisTag.equals(XMLConstants.XML_ALBUM_ID_TAG)) {
                aid = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_OWNER_TAG))
                    && thisTag.equals(XMLConstants.XML_OWNER_TAG)) {
                owner = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_SRC_TAG))
                    && thisTag.equals(XMLConstants.XML_SRC_TAG)) {
                src = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_SRCBIG_TAG))
                    && thisTag.equals(XMLConstants.XML_SRCBIG_TAG)) {
                srcBig = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_SRCSMALL_TAG))
                    && thisTag.equals(XMLConstants.XML_SRCSMALL_TAG)) {
                srcSmall = new String(ch, start, length);
            }
            if (isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_CAPTION_TAG))
                    && thisTag.equals(XMLConstants.XML_CAPTION_TAG)) {
                caption = new String(ch, start, length);
            }
        } else if (type.equalsIgnoreCase(Constants.MIME_VIDEO_TYPE)) {
            if (isCurrentPath(VIDEO_UPLOAD_PATH + ("/" + XMLConstants.XML_VID_TAG))
                    && thisTag.equals(XMLConstants.XML_VID_TAG)) {
                vid = new String(ch, start, length);
            }
            if (isCurrentPath(VIDEO_UPLOAD_PATH + ("/" + XMLConstants.XML_TITLE_TAG))
                    && thisTag.equals(XMLConstants.XML_TITLE_TAG)) {
                title = new String(ch, start, length);
            }
            if (isCurrentPath(VIDEO_UPLOAD_PATH + ("/" + XMLConstants.XML_DESCRIPTION_TAG))
                    && thisTag.equals(XMLConstants.XML_DESCRIPTION_TAG)) {
                description = new String(ch, start, length);
            }
        }

        // The link is read for both types, under the photo or the video response root.
        if ((isCurrentPath(PHOTO_UPLOAD_PATH + ("/" + XMLConstants.XML_LINK_TAG))
                || isCurrentPath(VIDEO_UPLOAD_PATH + ("/" + XMLConstants.XML_LINK_TAG)))
                && thisTag.equals(XMLConstants.XML_LINK_TAG)) {
            // One field serves both types, which is why getPhotoLinkValue and getVideoLinkValue
            // return the same value.
            link = new String(ch, start, length);
        }
    }

    public String getPidValue() {
        return pid;
    }

    public String getAidValue() {
        return aid;
    }

    public String getPhotoOwnerValue() {
        return owner;
    }

    public String getPhotoSrcValue() {
        return src;
    }

    public String getPhotoSrcBigValue() {
        return srcBig;
    }

    public String getPhotoSrcSmallValue() {
        return srcSmall;
    }

    public String getPhotoLinkValue() {
        return link;
    }

    public String getPhotoCaptionValue() {
        return caption;
    }

    /**
     * Returns the same field as getPhotoLinkValue.
     */
    public String getVideoLinkValue() {
        return link;
    }

    public String getVideoIdValue() {
        return vid;
    }

    public String getVideoTitleValue() {
        return title;
    }

    public String getVideoDescriptionValue() {
        return description;
    }
}
