/*
 * Shared constant values for the YouTube upload and listing code: XML element and attribute names
 * for Web Album requests, paging parameter names and limits, size caps for descriptions, keywords
 * and thumbnails, and XPath-like tag paths used to pull fields out of a feed entry. The class only
 * holds static final fields, so every value is fixed at compile time and read directly by callers.
 */
package com.sonyericsson.youtube.utils;

public class Constants {

    // Web Album XML tags
    public static final String ITEM_STRING = "item";
    public static final String ENTRY_STRING = "entry";
    public static final String KEYWORDS_STRING = ":keywords";
    public static final String CREDENTIALS_STRING = "credentials";
    public static final String USER_LOGIN_STRING = "user:login";
    public static final String USER_PASS_STRING = "user:password";
    public static final String TRANSFER_ID_STRING = "transfer:id";
    public static final String ACCESS_POINT_ID_STRING = "access-point-id";
    /**
     * Held as a String, like the size limit below it, so it can be placed straight into request
     * text without conversion.
     */
    public static final String CONTENT_FILE_MAX_LENGTH = "600";
    /**
     * Equals 1024 * 1024 * 1024 bytes, kept as a decimal string rather than an int.
     */
    public static final String CONTENT_FILE_MAX_SIZE = "1073741824"; // 1 GB

    public static final String WA_LIST_FORCE_REFRESH_PARAM = "list:force-refresh";
    public static final String WA_LIST_START_INDEX_PARAM = "list:start-entry";
    public static final String WA_LIST_END_INDEX_PARAM = "list:end-entry";
    public static final String WA_LIST_ENTRY_COUNT_PARAM = "list:entry-count";

    public static final String LIST_VIDEOS_PARAMETER_MAX_RESULTS = "max-results";
    public static final String LIST_VIDEOS_PARAMETER_START_INDEX = "start-index";

    public static final String WA_PRIVACY_PUBLIC = "public";
    public static final String WA_PRIVACY_PRIVATE = "private";

    /**
     * Upper bound on how many videos a single list query may request through the max-results
     * parameter.
     */
    public static final int LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY = 50;

    /**
     * Start-index value used when the caller gives none; the index starts from 1, not 0.
     */
    public static final int LIST_VIDEOS_DEFAULT_INDEX = 1;

    // Dimensions

    public static final int CONTENT_DESCR_MAX_LEN = 4096;
    public static final int KEYWORDS_MAX_LENGTH = 25;

    public static final int YOUTUBE_THUMBNAIL_MAX_SIZE = 75;

    /**
     * Carriage return plus line feed, the line separator that HTTP and multipart bodies require.
     */
    public static final String CRLF = "\r\n";
    public static final String UTF8_ENC_STRING = "UTF-8";

    /**
     * Paths name nested elements with slashes, so the category is found inside the media:group
     * child of an entry.
     */
    public static final String ENTRY_CATEGORY_TAG = "media:group/media:category";
    public static final String ENTRY_ACCESS = "yt:private";
    public static final String ENTRY_DESCRIPTION_TAG = "media:group/media:description";
    public static final String ENTRY_TITLE_TAG = "media:group/media:title";
    public static final String ENTRY_KEYWORDS_TAG = "media:group/media:keywords";
    public static final String ENTRY_KEYWORDS_PUBLISHED = "published";
    public static final String ENTRY_ID_TAG = "id";
    public static final String ENTRY_THUMBNAIL_URL_TAG = "media:group/media:thumbnail";
    public static final String ENTRY_LINK_TAG = "link";

}
