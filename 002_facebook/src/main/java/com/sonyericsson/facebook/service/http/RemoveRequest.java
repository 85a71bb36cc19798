package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.xml.RemoveParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Network request removing an album or a photo from Facebook.
 */
public class RemoveRequest extends FacebookRequest {

    private static final String REMOVE_ALBUM_METHOD = "facebook.photos.deleteAlbum";

    private static final String REMOVE_CONTENT_METHOD = "facebook.photos.deletePhoto";

    private String callId;

    private String sessionKey;

    private String secret;

    private String albumId;

    private String pid;

    private String removeMethod = "";

    /**
     * Creates a request for removing an album or a photo of a Facebook user
     * @param parser the RemoveParser
     * @param aSessionKey the session key
     * @param aSecretKey the secret key
     * @param anAlbumID the id of the album to delete, null if a photo is to be deleted
     * @param aPID the id of the photo to delete, null if an album is to be deleted
     */
    public RemoveRequest(RemoveParser parser, String aSessionKey, String aSecretKey,
            String anAlbumID, String aPID) {
        super(parser);
        // The call_id is taken once and reused for both the request parameter and the signature,
        // so the two always agree.
        this.callId = getTime();
        this.sessionKey = null;
        this.secret = null;
        this.albumId = null;
        this.pid = null;
        // Both keys must be non-empty and at least one of album id or photo id must be non-empty;
        // otherwise IllegalArgumentException is thrown and no URL or body is built.
        if (aSessionKey != null
                && aSessionKey.length() > 0
                && aSecretKey != null
                && aSecretKey.length() > 0
                && ((anAlbumID != null && anAlbumID.length() > 0) || (aPID != null && aPID.length() > 0))) {
            this.sessionKey = aSessionKey;
            this.secret = aSecretKey;
            this.albumId = anAlbumID;
            this.pid = aPID;

            StringMap requestMap = new StringMap();
            String request = null;

            // When both ids are given, the album id wins and the request deletes the album, yet
            // the pid parameter is still sent and signed.
            if (albumId != null) {
                removeMethod = REMOVE_ALBUM_METHOD;
            } else if (pid != null) {
                removeMethod = REMOVE_CONTENT_METHOD;
            }

            // create the HTTP request parameters
            if (albumId != null) {
                requestMap.put("aid", albumId);
            }
            // Parameters are added in alphabetical key order, the same order getApiSig
            // concatenates them; adding a parameter means adding it to both places in the same
            // position.
            requestMap.put("api_key", "YOUR_FACEBOOK_API_KEY");
            requestMap.put("call_id", callId);
            requestMap.put("method", removeMethod);
            if (pid != null) {
                requestMap.put("pid", pid);
            }
            requestMap.put("session_key", sessionKey);
            // The signature is computed after albumId, pid, sessionKey, secret and removeMethod
            // are set, because getApiSig reads those fields.
            requestMap.put("sig", getApiSig());
            requestMap.put("v", "1.0");

            // encode the HTTP request
            try {
                request = StringUtil.encodeKeyValueString(requestMap, "&", null);
            } catch (UnsupportedEncodingException uee) {
                Log.error(
                        this,
                        "Unexpected UnsupportedEncodingException thrown when building request: "
                                + uee.getMessage());
                throw new IllegalArgumentException("Error when trying to build the request");
            }

            // set up the basic parts
            if (request != null) {
                // The same encoded string serves as both the URL query and the form body.
                requestUrl = "https://api.facebook.com/restserver.php?" + request;
                Log.trace(this, "Request to send: " + removeMethod);
                try {
                    bodyBytes = request.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.error(
                            this,
                            "UnsupportedEncodingException converting string to bytes (UTF-8): "
                                    + e.getMessage());
                    throw new IllegalArgumentException(
                            "UnsupportedEncodingException converting string to bytes (UTF-8)");
                }
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts UTF-8 bytes, not characters, so it matches bodyBytes even
                // for non-ASCII ids.
                addHeader("Content-Length", String.valueOf(bodyBytes.length));
            }

        } else {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        }

    }

    /**
     * Builds the API signature: the MD5 hash of the request parameters, in alphabetical
     * order, followed by the secret.
     *  
     * @return String representing the Facebook api_sig
     */

    private String getApiSig() {
        // Pairs are joined as key=value with no separator, then the secret is appended, e.g.
        // "aid=5api_key=...call_id=...method=...session_key=...v=1.0" followed by the secret.
        StringBuffer sequenceSb = new StringBuffer();
        if (albumId != null) {
            sequenceSb.append("aid").append("=").append(albumId);
        }
        sequenceSb.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        sequenceSb.append("call_id").append("=").append(callId);
        sequenceSb.append("method").append("=").append(removeMethod);
        if (pid != null) {
            sequenceSb.append("pid").append("=").append(pid);
        }
        sequenceSb.append("session_key").append("=").append(sessionKey);
        sequenceSb.append("v").append("=").append("1.0");
        sequenceSb.append(secret);

        String sequenceString = sequenceSb.toString();

        Log.trace(this, "Sequence String generated.");

        return MD5HashGenerator.generateMD5(sequenceString);
    }

}
