package com.sonyericsson.twitpic.service.config;

/**
 * Configuration of the TwitPic plug-in: the values that the JAD may set, and the services.
 */
public abstract class Config {

    /** Twitter's xAuth access token service. */
    public static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";

    /** The Twitter service that TwitPic asks to verify the user's credentials (OAuth Echo). */
    public static final String VERIFY_CREDENTIALS_URL =
        "https://api.twitter.com/1/account/verify_credentials.json";

    /** The realm of the OAuth Echo credentials. */
    public static final String VERIFY_CREDENTIALS_REALM = "http://api.twitter.com/";

    /** TwitPic's photo upload service. */
    public static final String UPLOAD_URL = "http://api.twitpic.com/2/upload.xml";

    /**
     * Sent as oauth_consumer_key in every signed request.
     */
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

    /**
     * Sent as the "key" form field of every upload.
     */
    public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";

    /** The longest side, in pixels, of an uploaded JPEG unless scaling is disabled. */
    private static int photoUploadSize = 1600;

    /** The size, in bytes, that the cache is trimmed to when the plug-in stops. */
    private static int cacheGoalSize = 1048576;

    public static int getPhotoUploadSize() {
        return photoUploadSize;
    }

    /**
     * Not checked. The value goes unchanged to the scaling of every upload that starts later.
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
