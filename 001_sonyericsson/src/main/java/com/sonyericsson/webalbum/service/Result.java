package com.sonyericsson.webalbum.service;

/**
 * Result codes, as the value of the "result" attribute: 0 success, 1 cancelled, 2 invalid
 * value, 3 unsupported, 4 missing parameter, 5 authentication failure, 6 service unavailable,
 * 7 server error, 8 network error, 9 local file error, 10 storage error, 11 limit reached,
 * 12 unknown error.
 */
public class Result {

    /**
     * Gives the decimal code as text, e.g. 5 becomes "5", not a name.
     */
    public static String toString(int result) {
        return Integer.toString(result);
    }
}
