/*
 * Gathers the constants shared by the YouTube service code: the application identity string,
 * MIDlet property names, category terms, service URLs and XML tag names. Several are built by
 * joining others, so changing a base value such as YOUTUBE_DATA_URL or HTTP_PROTOCOL changes every
 * URL derived from it. The only mutable state is the static cache goal size, which is shared
 * through its getter and setter.
 */
package com.sonyericsson.youtube.service.config;

/**
 * Defaults and configurable values.
 */
public abstract class Config {
    // Application information
    public static final String VENDOR_NAME = "SEMC";
    public static final String APP_NAME = "WebAlbum";
    public static final String APP_VERSION = "1.00";
    /**
     * Evaluates to "SEMC-WebAlbum-1.00"; SignInRequest sends it as the source form field.
     */
    public static final String APP_ID = VENDOR_NAME + "-" + APP_NAME
                                        + "-" + APP_VERSION;

    // The YouTube developer key
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

    // Miscellaneous constants
    public static final String TIMEOUT_MIDLET_PROPERTY_NAME = "timeout";
    public static final int DEFAULT_TIMEOUT = 300000;

    public static final String CACHE_GOAL_SIZE_MIDLET_PROPERTY_NAME = "cache-goal-size";
    public static final String PHOTO_UPLOAD_SIZE_MIDLET_PROPERTY_NAME = "photo-upload-size";

    public static final String LOG_LEVEL_MIDLET_PROPERTY_NAME = "log-level";
    public static final String LOG_LEVEL_NONE = "none";
    public static final String LOG_LEVEL_ERROR = "error";
    public static final String LOG_LEVEL_WARNING = "warning";
    public static final String LOG_LEVEL_INFO = "info";
    public static final String LOG_LEVEL_TRACE = "trace";

    /**
     * UpdateContentRequest compares access to ACCESS_PRIVATE ignoring case to decide whether to
     * write a yt:private element, and uses ACCESS_PUBLIC when access is null.
     */
    public static final String ACCESS_PRIVATE = "private";
    public static final String ACCESS_PUBLIC = "public";

    // Video categories
    public static final String CAT_AUTOS = "Autos";
    /**
     * The value, not the constant name, is the category term, and several differ: for example,
     * CAT_PETS is "Animals" and CAT_STYLE is "Howto".
     */
    public static final String CAT_COMEDY = "Comedy";
    public static final String CAT_EDUCATION = "Education";
    public static final String CAT_ENTERTAINMENT = "Entertainment";
    public static final String CAT_FILM = "Movies_Anime_animation";
    public static final String CAT_GAMING = "Games";
    public static final String CAT_STYLE = "Howto";
    public static final String CAT_MUSIC = "Music";
    public static final String CAT_NEWS = "News";
    public static final String CAT_NONPROFITS = "Nonprofit";
    public static final String CAT_PEOPLE = "People";
    public static final String CAT_PETS = "Animals";
    public static final String CAT_SCIENCE = "Tech";
    public static final String CAT_SPORTS = "Sports";
    public static final String CAT_TRAVEL = "Travel";
    
    // Default cache goal size
    private static int cacheGoalSize = 1048576;

    // Http methods
    public static final String HTTP_PUT = "PUT";
    /**
     * Every URL built from this prefix uses HTTPS, since its requests carry the user's token.
     */
    public static final String HTTP_PROTOCOL = "https://";
    
    // Domain
    public static final String YOUTUBE_DATA_URL = "gdata.youtube.com";
    public static final String YOUTUBE_WEB_FEED_URL = HTTP_PROTOCOL + YOUTUBE_DATA_URL
                                                                    + "/feeds/api/users/default";
    /**
     * SignInRequest adds a slash and the server's CaptchaUrl value to this string to form the
     * CAPTCHA image address.
     */
    public static final String YOUTUBE_ACCOUNTS_URL = "https://www.google.com/youtube/accounts";
    /**
     * Ends with a slash so that a user id can follow; UpdateContentRequest appends the login,
     * "/uploads/" and the video id.
     */
    public static final String YOUTUBE_GET_VIDEO_URL = HTTP_PROTOCOL + YOUTUBE_DATA_URL
                                                                      + "/feeds/api/users/";
    // Uploading
    public static final String YOUTUBE_UPLOAD_HOST_URL = "uploads." + YOUTUBE_DATA_URL;
    public static final String YOUTUBE_UPLOAD_URL = "/feeds/api/users/default/uploads";
    public static final String YOUTUBE_LIST_VIDEOS_URL = HTTP_PROTOCOL + YOUTUBE_DATA_URL
                                                                    + YOUTUBE_UPLOAD_URL;
    // URL separators
    public static final String URL_SEPARATOR_QUESTION_MARK = "?";
    public static final String URL_SEPARATOR_AMPERSAND = "&";
    public static final String URL_SEPARATOR_EQUALS = "=";

    // Cache
    public static final String CACHE_FILE_COMMON_PATH = "file:///c:/system/webalbum/YouTube/cache/";
    public static final String CACHE_FILE_EXTENSION = ".cache";

    // Used tags for XML document
    public static final String XML_LINK = "link";
    public static final String XML_HREF = "href";
    public static final String XML_REL = "rel";
    public static final String XML_NEXT = "next";
    public static final String XML_THUMB_URL = "url";
    public static final String XML_UPLOAD_STATE_TAG = "yt:state";
    public static final String XML_PRIVATE_TAG = "yt:private";
    public static final String XML_MEDIA_GROUP_TAG = "media:group";
    /**
     * UpdateContentRequest writes these media: elements inside media:group and writes yt:location
     * outside it.
     */
    public static final String XML_TITLE_TAG = "media:title";
    public static final String XML_DESCRIPTION_TAG = "media:description";
    public static final String XML_CATEGORY_TAG = "media:category";
    public static final String XML_KEYWORDS_TAG = "media:keywords";
    public static final String XML_LOCATION_TAG = "yt:location";
    /**
     * UpdateContentRequest compares the stored noEmbed and geoRss values, ignoring case, against
     * these tag names themselves, and on a match writes the tag as an empty element.
     */
    public static final String XML_NOEMBED_TAG = "yt:noembed";
    public static final String XML_GEORSS_TAG = "georss:where";
    public static final String XML_UPLOAD_STATE_TAG_NAME = "name";
    public static final String XML_UPLOAD_STATE_TAG_REASON_CODE = "reasonCode";

    /**
     * Returns the size, in bytes, that the content cache will try not to exceed.
     *
     * @return the size, in bytes, that the content cache will try not to exceed.
     */
    public static int getCacheGoalSize() {
        // Starts at 1048576 bytes, which is 1024 × 1024.
        return cacheGoalSize;
    }

    /**
     * Sets the size, in bytes, that the content cache will try not to exceed.
     */
    public static void setCacheGoalSize(int size) {
        // Accepts any int without a range check; every later getCacheGoalSize call returns the new
        // value.
        cacheGoalSize = size;
    }
}
