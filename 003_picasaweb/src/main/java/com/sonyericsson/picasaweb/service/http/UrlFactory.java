package com.sonyericsson.picasaweb.service.http;

import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * URLs of the Picasa Web data service.
 */
public class UrlFactory {

    private static final String USER_FEED_URL = "https://picasaweb.google.com/data/feed/api/user/default";

    /**
     * @param albumId the album's id
     * @return the URL of the album's feed, which new photos are posted to
     */
    public static String createAddContentUrl(String albumId) {
        try {
            // The album id is percent-encoded as a path segment; without UTF-8 support the raw id
            // is used.
            return USER_FEED_URL + "/albumid/" + StringUtil.percentEncode(albumId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return USER_FEED_URL + "/albumid/" + albumId;
        }
    }
}
