package com.sonyericsson.webalbum.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * Key-value string helpers.
 */
public class StringUtil {

    /**
     * Upper-case digits give escapes such as "%C3", never "%c3".
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Joins the map as "key=value" pairs in its key order.
     * @param map the pairs
     * @param separator what goes between pairs
     * @param encoding if not null, values are percent-encoded in this character encoding
     * @return the joined string
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public static String encodeKeyValueString(StringMap map, String separator, String encoding)
            throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // Pairs follow StringMap's ascending key order. Keys go out as they are; only values are
        // encoded.
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = map.get(key);
            // The separator goes between pairs only, so an empty map gives "".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(key).append('=').append(encoding == null ? value : percentEncode(value, encoding));
        }
        return sb.toString();
    }

    /**
     * Reads the stream as UTF-8 text of "key=value" pairs between separators; each pair is split
     * at its first "=", carriage returns are dropped and pairs without "=" are skipped.
     */
    public static StringMap splitKeyValue(InputStream in, String separator) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole stream is held in memory before it is split.
        IOUtil.copyStream(in, bytes);
        String text = new String(bytes.toByteArray(), "UTF-8");
        StringMap map = new StringMap();
        int start = 0;
        // With <=, the segment after a trailing separator is also visited, and so is empty text;
        // an empty pair has no "=" and is skipped. The separator must not be empty, or start would
        // never advance.
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            end = end < 0 ? text.length() : end;
            String pair = text.substring(start, end);
            int split = pair.indexOf('=');
            // split > 0 also drops pairs with an empty key, such as "=x". A repeated key keeps its
            // last value.
            if (split > 0) {
                map.put(pair.substring(0, split), removeCarriageReturns(pair.substring(split + 1)));
            }
            start = end + separator.length();
        }
        return map;
    }

    private static String removeCarriageReturns(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '\r') {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes every byte of the value in the encoding but the unreserved characters
     * (RFC 3986): letters, digits, "-", "_", "." and "~".
     */
    public static String percentEncode(String value, String encoding)
            throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes(encoding);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so c >> 4 is always a valid HEX index.
            // For example, "é" in UTF-8 is C3 A9, which gives "%C3%A9", and a space gives "%20".
            char c = (char) (bytes[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0x0f));
            }
        }
        return sb.toString();
    }
}
