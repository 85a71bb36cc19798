package com.sonyericsson.facebook.service.http;

import com.sonyericsson.webalbum.log.Log;

/**
 * Utility class to provide methods for obtaining WebAlbum error codes based
 * on Facebook error codes returned by Facebook.
 */
public class FacebookErrors {

    /**
     * Method to get the WebAlbum error corresponding to given Facebook API error code.
     * 
     * @param facebookErrorCode the Facebook error code as a string
     *
     * @return the error code that maps the one provided; 12 if the Facebook
     *         error code cannot be mapped to a WebAlbum error
     */
    public static int getWebAlbumErrorCode(String facebookErrorCode) {
        // 12 is the fallback for both unparsable and unmapped codes.
        int webalbumErrorCode = 12;
        int errorCode = -1;
        try {
            // A null or non-numeric code leaves errorCode at -1, which falls to the default
            // branch.
            errorCode = Integer.parseInt(facebookErrorCode);
        } catch (NumberFormatException nfe) {
            Log.error(new StringBuffer(
                    "NumberFormatException trying to parse passed error code ")
                    .append(facebookErrorCode)
                    .append(": ")
                    .append(nfe.getMessage())
                    .toString());
        }
        switch (errorCode) {
           
            // These codes all map to 5; the grouping is the only source of the mapping, so moving
            // a code changes the result callers see.
            case 4:
            case 5:
            case 102:
            case 200:
            case 400:
            case 401:
                webalbumErrorCode = 5;
                break;
            case 2:
                webalbumErrorCode = 6;
                break;
            case 3:
            case 8:
            case 13:
            case 100:
            case 101:
            case 103:
            case 104:
            case 120:
            case 121:
            case 221:
            case 324:
            case 325:
                webalbumErrorCode = 2;
                break;
            case 321:
                webalbumErrorCode = 11;
                break;
            default:
                webalbumErrorCode = 12;
                // Reached for every code not listed, including -1 from a failed parse.
                Log.error("Unknown error in response from Facebook.");
                break;
        }
        return webalbumErrorCode;
    }
    
    
}
