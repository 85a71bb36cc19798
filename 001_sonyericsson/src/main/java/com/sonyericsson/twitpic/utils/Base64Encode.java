/*
 * Encodes bytes as Base64, turning each group of three bytes into four characters.
 */
package com.sonyericsson.twitpic.utils;

/**
 * Base64 encoding (RFC 4648), with "=" padding.
 */
public class Base64Encode {

    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            // Up to three bytes are packed into a 24-bit number, with missing bytes left zero.
            // E.g. the single byte 0x4D gives "T", "Q", "=", "=".
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xff) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xff;
            }
            sb.append(ALPHABET.charAt((n >> 18) & 0x3f)).append(ALPHABET.charAt((n >> 12) & 0x3f));
            // A "=" replaces each character whose bits come only from absent bytes.
            sb.append(i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 0x3f) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 0x3f) : '=');
        }
        return sb.toString();
    }
}
