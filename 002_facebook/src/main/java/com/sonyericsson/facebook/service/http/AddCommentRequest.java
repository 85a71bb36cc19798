package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.AddCommentParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/** Request for adding a comment to a photo in the facebook system. */
public class AddCommentRequest extends FacebookRequest {

    /** Method for adding comments to a photo in the system. */
    private static final String ADD_COMMENT_METHOD = "facebook.photos.addComment";

    /** Our stored data comes here. */
    private String sessionKey = null;
    /**
     * getApiSig reads these fields, so they must be assigned before it is called.
     */
    private String secret = null;
    private String photoId = null;
    private String commentTxt = null;

    // Call id, also used for the signature calculation
    private String callId = getTime();

    /**
     * Request to Add a Comment to a photo.
     *
     * @param parser a AddCommentParser for the system.
     * @param sessionKeyParam sessionkey for the system.
     * @param secretParam secret for the system.
     * @param photoIdParam the photo to add the comment on.
     * @param commentParam the comment to be added.
     * @throws IllegalArgumentException if secret, sessionkey or photo id are not present or null.
     */
    public AddCommentRequest(AddCommentParser parser, String sessionKeyParam, String secretParam,
        String photoIdParam, String commentParam) {
        super(parser);
        StringMap requestMap = new StringMap();
        String request = null;
        // Only session key, secret and photo id are required; the comment may be blank.
        if (sessionKeyParam == null || sessionKeyParam.trim().length() <= 0 ||
            secretParam == null || secretParam.trim().length() <= 0 ||
            photoIdParam == null || photoIdParam.trim().length() <= 0) {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        } else {

            // Construct the URL properly
            this.sessionKey = sessionKeyParam;
            this.secret = secretParam;
            this.photoId = photoIdParam;
            this.commentTxt = commentParam;
            requestMap.put("api_key", "YOUR_FACEBOOK_API_KEY");
            requestMap.put("session_key", sessionKey);
            requestMap.put("call_id", callId);
            requestMap.put("v", "1.0");
            requestMap.put("method", ADD_COMMENT_METHOD);
            requestMap.put("pid", this.photoId);
            // A blank comment is left out of the request and of the signature.
            if (commentTxt != null && commentTxt.trim().length() > 0) { // comment is optional
                // Replace the paragraph character and hidden characters.
                commentTxt = ServiceUtils.replaceParagraphChars(commentTxt);
                requestMap.put("body", ServiceUtils.EscapeCharacter(commentTxt));
            }
            // Called after commentTxt is rewritten, so the signed body matches the text that is
            // sent.
            requestMap.put("sig", getApiSig());
            try {
                request = StringUtil.encodeKeyValueString(requestMap, "&", null); // Do the URL encoding here //$NON-NLS-1$

            } catch (UnsupportedEncodingException uee) {
                Log.error(this, "Unexpected UnsupportedEncodingException thrown when building request: " //$NON-NLS-1$
                    + uee.getMessage());
                throw new IllegalArgumentException("Error when trying to build the request");
            }

            if (request != null) {
                requestUrl = "https://api.facebook.com/restserver.php?" + request;
                Log.trace(this, "Add Comment request to send: " + requestUrl); //$NON-NLS-1$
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
        if (commentTxt != null && commentTxt.trim().length() > 0) { // signed only when sent
            inputMD5String.append("body").append("=")
                .append(commentTxt);
        }
        inputMD5String.append("call_id").append("=").append(callId);
        inputMD5String.append("method").append("=")
            .append(ADD_COMMENT_METHOD);
        inputMD5String.append("pid").append("=")
            .append(photoId);
        inputMD5String.append("session_key").append("=")
            .append(sessionKey);
        inputMD5String.append("v").append("=")
            .append("1.0");
        inputMD5String.append(secret);
        md5ApiSig = MD5HashGenerator.generateMD5(inputMD5String.toString());
        Log.trace(this, "Signature generated: " + md5ApiSig);
        return md5ApiSig;

    }

}
