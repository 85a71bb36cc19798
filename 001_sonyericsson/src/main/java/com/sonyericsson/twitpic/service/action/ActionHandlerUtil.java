package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.webalbum.log.Log;

import javax.microedition.io.HttpConnection;

public class ActionHandlerUtil {

    /**
     * Maps error codes and constants from the TwitPic HTTP API to
     * WebAlbum S5 Result object constants.
     * The following mappings are supported:<br>
     * 200 -> Result.SUCCESS <br>
     * 401 -> Result.USER_AUTHENTICATION_FAILURE <br>
     * All other return codes are mapped to Result.UNKNOWN_ERROR <br>
     * @param error the TwitPic error code to be mapped to a WebAlbum Error
     * @return the WebAlbum error code for the passed error code,
     * or Result.UNKNOWN_ERROR if no mapping exist.
     */
    public static int mapErrorCode(String error) {
        // Unparseable input leaves errorInt at -1, which falls to the default 12; so does a null
        // input.
        int result = 12;
        int errorInt = -1;
        try {
            // Only an exact numeric string such as "200" or "401" maps to anything other than 12.
            errorInt = Integer.parseInt(error);
        } catch (NumberFormatException nfe) {
            Log.error(new StringBuffer("NumberFormatException trying to parse passed error code ")
                      .append(error).append(": ").append(nfe.getMessage()).toString());
        }
        switch (errorInt) {
            case HttpConnection.HTTP_OK: result = 0;
                      break;
            case HttpConnection.HTTP_UNAUTHORIZED: result = 5;
                      break;
           default:   result = 12;
        }
        return result;
    }

}
