/*
 * Builds a signed form-encoded request that edits an album's title, description and optional
 * location by album id. The constructor validates its inputs, takes the session key and secret
 * from the RMSAuth object, normalises the description and signs the parameters with getApiSig. It
 * then writes the same parameters into both the request URL query and the UTF-8 body. getApiSig
 * reads the fields set before it, so those assignments must come before the call.
 */
package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.EditAlbumParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.facebook.utils.RMSAuth;
import com.sonyericsson.webalbum.log.Log;

import java.io.UnsupportedEncodingException;

/** Request for editing an album in the Facebook system. */
public class EditAlbumRequest extends FacebookRequest {

    private static final String EDIT_ALBUM_METHOD = "facebook.photos.editAlbum";

    /**
     * Generated once per instance and placed in both the signature and the body, so the two carry
     * the same value.
     */
    private String callId = getTime();

    /** Our stored data comes here. */
    private String sessionKey = null;
    private String secret = null;
    private String albumId = null;
    private String albumTitle = null;
    private String albumDescr = null;
    private String albumLocation = null;

    /**
     * Request to edit an album of the logged in user.
     *
     * @param parser an EditAlbumParser for the system.
     * @param rmsAuth a RMSAuth containing session_key and
     * secret for the Facebook application.
     * @param albumIdVal a String, album ID.
     * @param albumTitleVal a String, album title.
     * @param albumDescriptionVal a String, album description.
     * @param albumLocationVal a String, album location.
     * @throws IllegalArgumentException if parser, rmsAuth, album ID or album title is null
     */
    public EditAlbumRequest(EditAlbumParser parser, RMSAuth rmsAuth,
        String albumIdVal, String albumTitleVal, String albumDescriptionVal, String albumLocationVal) {

        super(parser);
        // super(parser) has already run when this check happens; only null is rejected, so an
        // empty id or title passes, and the session key and secret from rmsAuth are not checked.
        if (parser == null || rmsAuth == null || albumIdVal == null || albumTitleVal == null) {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        }

        this.sessionKey = rmsAuth.getSessionKey();
        this.secret = rmsAuth.getSecret();

        this.albumId = albumIdVal;
        this.albumTitle = albumTitleVal;
        // A null description becomes "", so description is always present in both signature and
        // body, unlike location.
        if (albumDescriptionVal != null) {
            this.albumDescr = ServiceUtils.replaceParagraphChars(albumDescriptionVal);
        } else {
            this.albumDescr = "";
        }
        this.albumLocation = albumLocationVal;

        // Signing must follow every field assignment above; calling it earlier would sign null
        // values.
        String apiSig = getApiSig();

        // The body order does not affect the signature, which getApiSig builds in its own order,
        // but every parameter added here must also be signed there and vice versa.
        StringBuffer bodySb = new StringBuffer();
        bodySb.append("method").append("=").append(EDIT_ALBUM_METHOD);
        bodySb.append("&").append("aid").append("=")
            .append(albumId);
        bodySb.append("&").append("description").append("=")
            .append(ServiceUtils.EscapeCharacter(albumDescr));
        // Location is sent only when non-blank, matching the same test in getApiSig.
        if (albumLocation != null && albumLocation.trim().length() > 0) {
            bodySb.append("&").append("location").append("=")
                .append(ServiceUtils.EscapeCharacter(albumLocation));
        }
        bodySb.append("&").append("name")
            .append("=").append(ServiceUtils.EscapeCharacter(albumTitle));
        bodySb.append("&").append("api_key").append("=")
            .append("YOUR_FACEBOOK_API_KEY");
        bodySb.append("&").append("session_key").append("=")
            .append(sessionKey);
        bodySb.append("&").append("call_id").append("=").append(callId);
        bodySb.append("&").append("v").append("=").append("1.0");
        bodySb.append("&").append("sig").append("=")
            .append(apiSig);

        String bodyString = bodySb.toString();

        // The whole parameter string is also used as the URL query.
        requestUrl = "https://api.facebook.com/restserver.php?" + bodyString;

        try {
            // Content-Length below counts these UTF-8 bytes, not characters: a character such as é
            // is one char but two bytes.
            bodyBytes = bodyString.getBytes("UTF-8");
            Log.trace(this, "Request to send: " + bodyString);
        } catch (UnsupportedEncodingException e) {
            Log.error(this, "UnsupportedEncodingException converting string to bytes (UTF-8): " + e.getMessage());
            throw new IllegalArgumentException("UnsupportedEncodingException converting string to bytes (UTF-8)");
        }
        addHeader("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
        addHeader("Content-Length", String.valueOf(bodyBytes.length)); //$NON-NLS-1$
    }

    /**
     * Create a straightforward API signature.
     *
     * @return signature.
     */
    private String getApiSig() {
        // Concatenates name=value pairs with no separators in ascending name order (aid, api_key,
        // call_id, description, location, method, name, session_key, v), then appends the secret
        // and MD5-hashes the result. Values are signed unescaped while the body carries their
        // escaped forms.
        StringBuffer sequenceSb = new StringBuffer();
        sequenceSb.append("aid").append("=").append(albumId);
        sequenceSb.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        sequenceSb.append("call_id").append("=").append(callId);
        sequenceSb.append("description").append("=").append(albumDescr);
        if (albumLocation != null && albumLocation.trim().length() > 0) {
            sequenceSb.append("location").append("=").append(albumLocation);
        }
        sequenceSb.append("method").append("=").append(EDIT_ALBUM_METHOD);
        sequenceSb.append("name").append("=").append(albumTitle);
        sequenceSb.append("session_key").append("=").append(sessionKey);
        sequenceSb.append("v").append("=").append("1.0");
        // The secret ends the hashed string but is not placed in the body or URL.
        sequenceSb.append(secret);

        String sequenceString = sequenceSb.toString();

        String apiSig = MD5HashGenerator.generateMD5(sequenceString);
        Log.trace(this, "Signature generated: " + apiSig);

        return apiSig;
    }
}
