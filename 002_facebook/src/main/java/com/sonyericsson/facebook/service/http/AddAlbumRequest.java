package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.AddAlbumParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/** Request for creating an album in the facebook system. */
public class AddAlbumRequest extends FacebookRequest {

    /** Method for creating an album in the system. */
    private static final String CREATE_ALBUM_METHOD = "facebook.photos.createAlbum";

    /** Our stored data comes here. */
    private String sessionKey = null;
    /**
     * Kept in fields because getApiSig reads them after the constructor assigns them.
     */
    private String secret = null;
    private String albumTitle = null;
    private String albumDescr = null;
    private String albumLocation = null;

    // Call id, also used for the signature calculation
    private String callId = getTime();

    /**
     * Request to create an album.
     *
     * @param parser a AddAlbumParser for the system.
     * @param sessionKeyParam sessionkey for the system.
     * @param secretParam secret for the system.
     * @param albumTitleParam the title of the album.
     * @param albumDescParam the description of the album.
     * @param albumLocationParam the location of the album.
     * @throws IllegalArgumentException if secret, sessionkey or album title are not present or null.
     */
    public AddAlbumRequest(AddAlbumParser parser, String sessionKeyParam, String secretParam,
        String albumTitleParam, String albumDescParam, String albumLocationParam) {
        super(parser);
        StringMap requestMap = new StringMap();
        String request = null;
        // Session key, secret and title must each hold a non-blank value; description and location
        // may be null or blank.
        if (sessionKeyParam == null || sessionKeyParam.trim().length() <= 0 ||
            secretParam == null || secretParam.trim().length() <= 0 ||
            albumTitleParam == null || albumTitleParam.trim().length() <= 0) {

            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        } else {

            // Construct the URL properly
            this.sessionKey = sessionKeyParam;
            this.secret = secretParam;
            this.albumTitle = albumTitleParam;
            this.albumDescr = albumDescParam;
            this.albumLocation = albumLocationParam;
            requestMap.put("api_key", "YOUR_FACEBOOK_API_KEY");
            requestMap.put("session_key", sessionKey);
            requestMap.put("call_id", callId);
            requestMap.put("v", "1.0");
            requestMap.put("method", CREATE_ALBUM_METHOD);
            requestMap.put("name", ServiceUtils.EscapeCharacter(this.albumTitle));
            if (albumLocation != null && albumLocation.trim().length() > 0) { // location is optional
                requestMap.put("location",
                    ServiceUtils.EscapeCharacter(this.albumLocation));
            }
            // The description is rewritten before it is signed, so the signature covers the text
            // after paragraph characters are replaced.
            if (albumDescr != null && albumDescr.trim().length() > 0) { // description is optional
                // Replace the paragraph character and hidden characters.
                albumDescr = ServiceUtils.replaceParagraphChars(albumDescr);
                requestMap.put("description", ServiceUtils.EscapeCharacter(albumDescr));
            }
            requestMap.put("visible", "friends"); //$NON-NLS-1$
            // Must stay after every requestMap.put, since getApiSig reads the same fields and must
            // see the final description.
            requestMap.put("sig", getApiSig());
            try {
                request = StringUtil.encodeKeyValueString(requestMap, "&", null); // Do the URL encoding here //$NON-NLS-1$

            } catch (UnsupportedEncodingException uee) {
                Log.error(this, "Unexpected UnsupportedEncodingException thrown when building request: " //$NON-NLS-1$
                    + uee.getMessage());
                throw new IllegalArgumentException("Error when trying to build the request");
            }

            if (request != null) {
                // The same encoded parameters go both in the url query and in the POST body.
                requestUrl = "https://api.facebook.com/restserver.php?" + request;
                Log.trace(this, "Add Album request to send: " + requestUrl); //$NON-NLS-1$
                try {
                    bodyBytes = request.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.error(this, "UnsupportedEncodingException converting string to bytes (UTF-8): " + e.getMessage()); //$NON-NLS-1$
                    throw new IllegalArgumentException("UnsupportedEncodingException converting string to bytes (UTF-8)");
                }
                addHeader("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$//$NON-NLS-2$
                addHeader("Content-Length", String.valueOf(bodyBytes.length)); //$NON-NLS-1$

            }

        }
    }

    // Method for creating an api signature.
    private String getApiSig() {

        String md5ApiSig = "";
        StringBuffer inputMD5String = new StringBuffer();
        inputMD5String.append("api_key").append("=")
            .append("YOUR_FACEBOOK_API_KEY");
        inputMD5String.append("call_id").append("=").append(callId);
        // The same presence test as the constructor, so signed and sent parameters always match.
        if (albumDescr != null && albumDescr.trim().length() > 0) { // description is optional
            inputMD5String.append("description").append("=")
                .append(albumDescr);
        }
        if (albumLocation != null && albumLocation.trim().length() > 0) { // Location is optional
            inputMD5String.append("location").append("=")
                .append(albumLocation);
        }
        inputMD5String.append("method").append("=").append(CREATE_ALBUM_METHOD);
        // The unescaped title is signed, while the request carries the escaped form.
        inputMD5String.append("name").append("=")
            .append(albumTitle);
        inputMD5String.append("session_key").append("=")
            .append(sessionKey);
        inputMD5String.append("v").append("=")
            .append("1.0");
        inputMD5String.append("visible").append("=")
            .append("friends");
        inputMD5String.append(secret);
        md5ApiSig = MD5HashGenerator.generateMD5(inputMD5String.toString());
        Log.trace(this, "Signature generated: " + md5ApiSig);
        return md5ApiSig;

    }

}
