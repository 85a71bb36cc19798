/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal text,
 * or null when the input is null or hashing fails.
 */
package com.sonyericsson.facebook.utils;

import com.sonyericsson.webalbum.codec.AttributeCodec;
import com.sonyericsson.webalbum.log.Log;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5HashGenerator {

    public static String generateMD5(String inputString) {

        String md5HashString = null;
        StringBuffer strbuf = null;
        byte byteArrayInput[] = null;
        byte byteArrayOutput[] = null;
        int outputLength = 0;
        AttributeCodec attrCodec = new AttributeCodec();

        if (inputString != null) {
            // The input is first passed through AttributeCodec.decode, so the hash covers the
            // decoded text rather than the string the caller passed.
            inputString = attrCodec.decode(inputString);
            try {
                byteArrayInput = inputString.getBytes(Constants.UTF8_ENC_STRING);
                // 16 bytes is the MD5 digest length, and the digest call writes into this buffer.
                byteArrayOutput = new byte[16];
                strbuf = new StringBuffer();
                MessageDigest msgdigest = MessageDigest.getInstance("MD5");
                msgdigest.update(byteArrayInput, 0, byteArrayInput.length);
                outputLength = msgdigest.digest(byteArrayOutput, 0, byteArrayOutput.length);
                for (int i = 0; i < outputLength; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two,
                    // which preserves a leading zero: byte 0x0A gives "10a", then "0a"; 16 bytes
                    // yield 32 characters.
                    strbuf.append(Integer.toHexString(0x100 + (byteArrayOutput[i] & 0x00FF))
                            .substring(1));
                }
                md5HashString = strbuf.toString();
            } catch (UnsupportedEncodingException uee) {
                Log.trace("UnsupportedEncondingException " +
                        "trying to generate MD5 hash: " + uee.getMessage());
            } catch (NoSuchAlgorithmException nsae) {
                Log.trace("NoSuchAlgorithmException " +
                        "trying to generate MD5 hash: " + nsae.getMessage());
            } catch (DigestException de) {
                Log.error("DigestException " +
                        "trying to generate MD5 hash: " + de.getMessage());
            }

        }
        // Stays null when an exception was caught, so callers must handle a null result.
        return md5HashString;
    }
}
