package com.sonyericsson.webalbum.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The encoding of free text in attribute values: "%", control characters and characters beyond
 * ASCII are written as "%XX" escapes of their UTF-8 bytes; plain text stays as it is. Decoding
 * turns every valid "%XX" escape back into its byte, as form decoding does, but keeps "+".
 */
public class AttributeCodec {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Instance form of decodeAttribute.
     */
    public String decode(String value) {
        return decodeAttribute(value);
    }

    public static String encodeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // For example, "%" becomes "%25" and "é" becomes "%C3%A9".
            if (c == '%' || c < 0x20 || c > 0x7e) {
                // A surrogate pair is one character of two chars.
                int end = c >= 0xd800 && c < 0xdc00 && i + 1 < value.length() ? i + 2 : i + 1;
                byte[] bytes = utf8(value.substring(i, end));
                i = end - 1;
                for (int j = 0; j < bytes.length; j++) {
                    // "& 0x0f" drops the sign bits that the shift keeps for bytes of 0x80 and
                    // above.
                    sb.append('%').append(HEX.charAt((bytes[j] >> 4) & 0x0f))
                            .append(HEX.charAt(bytes[j] & 0x0f));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decodeAttribute(String value) {
        // With no "%", the same string is returned.
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < value.length()) {
            // A "%" needs two hex digits after it, in either case. "50%" or "%zz" is copied as
            // text.
            int high = i + 2 < value.length() ? hexValue(value.charAt(i + 1)) : -1;
            int low = high < 0 ? -1 : hexValue(value.charAt(i + 2));
            if (value.charAt(i) == '%' && low >= 0) {
                bytes.write(high * 16 + low);
                i += 3;
            } else {
                // Plain text up to the next "%" is copied as it is.
                int end = value.indexOf('%', i + 1);
                end = end < 0 ? value.length() : end;
                byte[] b = utf8(value.substring(i, end));
                bytes.write(b, 0, b.length);
                i = end;
            }
        }
        try {
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static int hexValue(char c) {
        return HEX.indexOf(Character.toUpperCase(c));
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is not supported, the platform's default encoding is used.
            return s.getBytes();
        }
    }
}
