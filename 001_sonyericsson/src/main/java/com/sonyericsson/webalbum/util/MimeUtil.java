package com.sonyericsson.webalbum.util;

/**
 * Image content types by file extension.
 */
public class MimeUtil {

    /**
     * Extension and type alternate, and the loop steps by two, so entries must be added in pairs.
     */
    private static final String[] TYPES = {
        ".jpg", "image/jpeg", ".jpeg", "image/jpeg", ".png", "image/png", ".gif", "image/gif",
        ".bmp", "image/bmp"
    };

    /**
     * @param url a file URL or name
     * @return its content type, or "" if the extension is unknown
     */
    public static String getContentTypeFromUrl(String url) {
        // Lower-casing lets ".JPG" match. Callers must check for the empty result.
        String lower = url.toLowerCase();
        for (int i = 0; i < TYPES.length; i += 2) {
            if (lower.endsWith(TYPES[i])) {
                return TYPES[i + 1];
            }
        }
        return "";
    }
}
