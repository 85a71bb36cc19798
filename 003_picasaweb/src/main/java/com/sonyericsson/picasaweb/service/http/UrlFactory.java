package com.sonyericsson.picasaweb.service.http;

/**
 * URLs of the Picasa Web data service.
 */
public class UrlFactory {

    private static final String USER_FEED_URL = "https://picasaweb.google.com/data/feed/api/user/default";

    private static final String UNRESERVED = "-._~";

    private static final String HEX = "0123456789ABCDEF";

    /**
     * @param albumId the album's id
     * @return the URL of the album's feed, which new photos are posted to
     */
    public static String createAddContentUrl(String albumId) {
        StringBuffer url = new StringBuffer(USER_FEED_URL).append("/albumid/");
        byte[] bytes;
        try {
            bytes = albumId.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = albumId.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || UNRESERVED.indexOf(c) >= 0) {
                url.append(c);
            } else {
                url.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0x0f));
            }
        }
        return url.toString();
    }
}
