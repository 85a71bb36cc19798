package com.sonyericsson.picasaweb.service.config;

/**
 * Configuration of the Picasa Web plug-in: the values that the JAD may set.
 */
public abstract class Config {

    /** The longest side, in pixels, of an uploaded JPEG; UploadJob caps it at 1600. */
    private static int photoUploadSize = 1600;

    /** The size, in bytes, that the cache is trimmed to when the plug-in stops. */
    private static int cacheGoalSize = 1048576;

    public static int getPhotoUploadSize() {
        return photoUploadSize;
    }

    /**
     * Stored as given, with no range check; a value of 0 or less reaches its readers unchanged.
     */
    public static void setPhotoUploadSize(int photoUploadSize) {
        Config.photoUploadSize = photoUploadSize;
    }

    public static int getCacheGoalSize() {
        return cacheGoalSize;
    }

    public static void setCacheGoalSize(int cacheGoalSize) {
        Config.cacheGoalSize = cacheGoalSize;
    }
}
