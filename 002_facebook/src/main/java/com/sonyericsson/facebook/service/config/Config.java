package com.sonyericsson.facebook.service.config;

/**
 * Configuration.
 * Keep all the configuration data and
 * constant values.
 *
 */
public abstract class Config {

    /**
     * Content of a TAG with this name in the java-descriptor file
     * determines the timeout value in milliseconds.
     */
    public static final String TIMEOUT_MIDLET_PROPERTY_NAME = "timeout";

    /** Default timeout value in milliseconds (if not overwritten by property). 5 minutes */
    public static final int DEFAULT_TIMEOUT = 5 * 60 * 1000;

    /**
     * Content of a TAG with this name in the java-descriptor file
     * determines the upload cache goal size value in bytes..
     */
    public static final String CACHE_GOAL_SIZE_MIDLET_PROPERTY_NAME = "cache-goal-size";

    /**
     * Content of a TAG with this name in the java-descriptor file
     * determines the photo upload size.
     */
    public static final String PHOTO_UPLOAD_SIZE_MIDLET_PROPERTY_NAME = "photo-upload-size";

    /**
     * The maximum size for a photo in Facebook.
     */
    public static final int FACEBOOK_PHOTO_MAX_SIZE = 604;
    /**
     * Maximum thumbnail size, kept next to FACEBOOK_PHOTO_MAX_SIZE.
     */
    public static final int FACEBOOK_THUMBNAIL_MAX_SIZE = 75;

    /**
     * Content of a TAG with this name in the java-descriptor file
     * determines the log level.
     */
    public static final String LOG_LEVEL_MIDLET_PROPERTY_NAME = "log-level";

    /** Log level, none */
    public static final String LOG_LEVEL_NONE = "none";

    /** Log level, error */
    public static final String LOG_LEVEL_ERROR = "error";

    /** Log level, warning */
    public static final String LOG_LEVEL_WARNING = "warning";

    /** Log level, info */
    public static final String LOG_LEVEL_INFO = "info";

    /** Log level, trace */
    public static final String LOG_LEVEL_TRACE = "trace";

    /** The current photo upload size. */
    private static int photoUploadSize = FACEBOOK_PHOTO_MAX_SIZE;

    /** The current cache goal size. */
    private static int cacheGoalSize = 1048576;

    /**
     * Returns the photoUploadSize.
     *
     * @return photoUploadSize
     */
    public static int getPhotoUploadSize() {
        return photoUploadSize;
    }

    /**
     * Sets the photoUploadSize.
     *
     * @param photoUploadSize the photo upload size to set.
     */
    public static void setPhotoUploadSize(int photoUploadSize) {
        // Static and unsynchronized, so the value is shared by every caller in the process.
        Config.photoUploadSize = photoUploadSize;
    }

    /**
     * Returns the cacheGoalSize.
     *
     * @return cacheGoalSize
     */
    public static int getCacheGoalSize() {
        return cacheGoalSize;
    }

    /**
     * Sets the cacheGoalSize.
     *
     * @param cacheGoalSize the cache goal size to set.
     */
    public static void setCacheGoalSize(int cacheGoalSize) {
        Config.cacheGoalSize = cacheGoalSize;
    }

}
