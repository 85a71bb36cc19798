package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.xml.ListAlbumParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

/**
 * Request to list a users albums.
 */
public class ListAlbumRequest extends FacebookRequest {

    /**
     * Used to get the albums for a user.
     */
    private static final String LIST_ALBUM_METHOD = "photos.getAlbums";

    /**
     * The API call id, must be different each time.
     */
    private String callId = getTime();

    /**
     * Facebook session key.
     */
    private String sessionKey = null;

    /**
     * Facebook secret.
     */
    private String secret = null;

    /**
     * Optional comma delimited list of album ids to retrieve.
     */
    private String aids = null;

    /**
     * Basic constructor.
     * @param parser The parser for this XML response.
     * @param sessionKey Facebook session key.
     * @param secret Facebook secret.
     * @param aids An optional comma delimited list of album ids to restrict actions to (can be
     * null).
     */
    public ListAlbumRequest(final ListAlbumParser parser, final String sessionKey,
                final String secret, final String aids) {
        super(parser);

        // Rejects a null or empty session key or secret before any field is set, since both feed
        // the signature. A null aids is allowed and just leaves that parameter out.
        if (sessionKey == null || sessionKey.length() <= 0
                    || secret == null || secret.length() <= 0) {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        }

        // Parameters to append to the string
        StringMap map = new StringMap();
        String data = null;

        // Add the parameters to the instance
        this.sessionKey = sessionKey;
        this.secret = secret;
        this.aids = aids;

        // getApiSig tests aids with the same null check, so the parameters sent and the parameters
        // signed stay the same set.
        if (this.aids != null) {
            // May be null
            map.put("aids", this.aids);
        }

        map.put("method", LIST_ALBUM_METHOD);
        map.put("api_key", "YOUR_FACEBOOK_API_KEY");
        map.put("session_key", this.sessionKey);
        map.put("call_id", callId);
        map.put("v", "1.0");
        // Must come after the fields are assigned, because getApiSig reads them; callId is already
        // set by its field initialiser. The secret only goes into the hash and is never put in the
        // map.
        map.put("sig", getApiSig());

        // Build the request string
        try {
            data = StringUtil.encodeKeyValueString(map, "&", null);
        } catch (UnsupportedEncodingException uee) {
            Log.error(this, "Unexpected UnsupportedEncodingException thrown when building request: "
                    + uee.getMessage());
            // Rethrown unchecked, so callers of the constructor only see IllegalArgumentException;
            // the original message goes only to the log.
            throw new IllegalArgumentException("Error when trying to build the request");
        }

        // Set the request and a couple of headers
        if (data != null) {
            // The same encoded string is used both as the query string and as the body.
            requestUrl = new StringBuffer("https://api.facebook.com/restserver.php?").append(data).toString();
            Log.trace(this, "Request to send: " + data);

            // The UTF-8 encoded request body
            try {
                bodyBytes = data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.error(this, "UnsupportedEncodingException converting string to bytes (UTF-8): "
                                + e.getMessage());
                throw new IllegalArgumentException(
                        "UnsupportedEncodingException converting string to bytes (UTF-8)");
            }

            // The headers
            addHeader("Content-Type", "application/x-www-form-urlencoded");
            // Byte length of the UTF-8 body, not the character count; a non-ASCII character adds
            // two or more.
            addHeader("Content-Length", String.valueOf(bodyBytes.length));
        }

    }

    /**
     * @see FacebookRequest#readResponseBody(java.io.InputStream)
     */
    public void readResponseBody(final InputStream is) throws IOException {
        final InputStream cached;

        // Only a 200 response is cached and parsed. Any other status leaves the stream unread and
        // logs nothing.
        if (getResponseCode() == HttpConnection.HTTP_OK) {

            cached = cacheResponse(is);

            if (cached != null) {
                parseResponse(cached);

            } else {
                Log.error(this, "Failed to cache XML response.");
            }

        }
    }

    /**
     * Will generate the hashed API signature.
     */
    private String getApiSig() {

        // The pattern below is important when generating the signature
        StringBuffer sb = new StringBuffer();
        // Keys are appended in alphabetical order as key=value with no separator, then the secret,
        // and the whole is MD5 hashed. With no aids, call id 123, session key abc and secret s
        // this gives
        // api_key=YOUR_FACEBOOK_API_KEYcall_id=123method=photos.getAlbumssession_key=abcv=1.0s.
        // Any parameter added to the map needs a matching entry here in sorted position.
        if (aids != null) {
            sb.append("aids").append("=").append(aids);
        }
        sb.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        sb.append("call_id").append("=").append(callId);
        sb.append("method").append("=").append(LIST_ALBUM_METHOD);
        sb.append("session_key").append("=").append(sessionKey);
        sb.append("v").append("=").append("1.0");
        sb.append(secret);

        // The hashed lot
        String seq = sb.toString();

        return MD5HashGenerator.generateMD5(seq);
    }

}
