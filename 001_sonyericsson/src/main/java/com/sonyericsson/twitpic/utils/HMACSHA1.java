package com.sonyericsson.twitpic.utils;

import com.sonyericsson.webalbum.log.Log;

import java.security.MessageDigest;

/**
 * HMAC-SHA1 (RFC 2104) of UTF-8 text.
 */
public class HMACSHA1 {

    private static final int BLOCK_SIZE = 64;

    private static final int HASH_SIZE = 20;

    /**
     * @param data the text to sign
     * @param key the key
     * @return the 20 bytes of the HMAC, or null if SHA-1 is not available
     */
    public byte[] getHmacSHA1(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            // A key longer than 64 bytes is replaced by its SHA-1; a shorter one is zero-padded to
            // 64 bytes.
            if (keyBytes.length > BLOCK_SIZE) {
                keyBytes = sha1(keyBytes, new byte[0]);
            }
            byte[] inner = new byte[BLOCK_SIZE];
            byte[] outer = new byte[BLOCK_SIZE];
            for (int i = 0; i < BLOCK_SIZE; i++) {
                byte k = i < keyBytes.length ? keyBytes[i] : 0;
                inner[i] = (byte) (k ^ 0x36);
                outer[i] = (byte) (k ^ 0x5c);
            }
            // SHA-1 of the outer pad followed by SHA-1 of the inner pad followed by the data.
            return sha1(outer, sha1(inner, data.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.error("HMACSHA1: " + e);
            return null;
        }
    }

    /**
     * Hashes first, then second, as one message.
     */
    private static byte[] sha1(byte[] first, byte[] second) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(first, 0, first.length);
        digest.update(second, 0, second.length);
        byte[] hash = new byte[HASH_SIZE];
        digest.digest(hash, 0, HASH_SIZE);
        return hash;
    }
}
