package com.sonyericsson.facebook.service.xml;

/**
 * Contains XML path tag constants
 */
public class XMLConstants {

    /**
     * The session key tag
     */
    public static final String XML_SESSION_KEY_TAG = "session_key";

    /**
     * The user id
     */
    public static final String XML_UID_TAG = "uid";
    /**
     * The session secret
     */
    public static final String XML_SESSION_SECRET_TAG = "secret";

    //XML path tags for facebook
    /**
     * The error response tag
     */
    public static final String XML_ERR_TAG = "error_response";
    /**
     * The error code tag
     */
    public static final String XML_ERR_CODE_TAG = "error_code";
    /**
     * The album object tag
     */
    public static final String XML_ALBUM_TAG = "album";
    /**
     * The user object tag
     */
    public static final String XML_USER_TAG = "user";
    /**
     * The photo object tag
     */
    public static final String XML_CONTENT_TAG = "photo";
    /**
     * The comment object tag
     */
    public static final String XML_COMMENT_TAG = "photo_comment";
    /**
     * The album id tag
     */
    public static final String XML_ALBUM_ID_TAG = "aid";
    /**
     * The album cover pid tag.
     */
    public static final String XML_ALBUM_COVER_PID_TAG = "cover_pid";
    /**
     * The owner tag
     */
    public static final String XML_OWNER_TAG = "owner";
    /**
     * The creation date tag
     */
    public static final String XML_CREATED_TAG = "created";
    /**
     * The modified date tag
     */
    public static final String XML_MODIFIED_TAG = "modified";
    /**
     * The size tag
     */
    public static final String XML_SIZE_TAG = "size";
    /**
     * The name tag
     */
    public static final String XML_NAME_TAG = "name";
    /**
     * The description tag
     */
    public static final String XML_DESCRIPTION_TAG = "description";
    /**
     * The location tag
     */
    public static final String XML_LOCATION_TAG = "location";
    /**
     * The link tag
     */
    public static final String XML_LINK_TAG = "link";
    /**
     * The visible tag
     */
    public static final String XML_VISIBLE_TAG = "visible";
    /**
     * The from tag
     */
    public static final String XML_FROM_TAG = "from";
    /**
     * The body tag
     */
    public static final String XML_BODY_TAG = "body";
    /**
     * The time tag, used by Facebook.
     */
    public static final String XML_TIME_TAG = "time";

    /**
     * CRLF.
     */
    public static final String CRLF = "\r\n";
    /**
     * The caption tag
     */
    public static final String XML_CAPTION_TAG = "caption";
    /**
     * The id tag
     */
    public static final String XML_ID_TAG = "id";
    /**
     * The pid tag
     */
    public static final String XML_PID_TAG = "pid";
    /**
     * The src tag
     */
    public static final String XML_SRC_TAG = "src";
    /**
     * The src_big tag
     */
    public static final String XML_SRCBIG_TAG = "src_big";
    /**
     * The src_small tag
     */
    public static final String XML_SRCSMALL_TAG = "src_small";
    /**
     * The vid tag
     */
    public static final String XML_VID_TAG = "vid";
    /**
     * The title tag
     */
    public static final String XML_TITLE_TAG = "title";
}
