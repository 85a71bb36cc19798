package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.EditContentParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Class implementing a Facebook API edit content request.
 */
public class EditContentRequest extends FacebookRequest {

    /** The name of the Facebook API method to call. */
    private static final String EDIT_CONTENT_METHOD =
                                                    "facebook.photos.editPhoto";

    /** The call ID used for the edit content request. */
    private String callId = getTime();
    
    /** The session key for the Facebook user's Facebook account. */
    private String sessionKey = null;
    
    /** The secret used to partially seed the MD5 hash. */
    private String secret = null;
    
    /** The photo ID of the photo being edited.*/
    private String pid = null;
    
    /** The caption of the photo being edited.*/
    private String description = null;
    
    /**
     * Constructor for a edit photo request. If any of the values passed is
     * not valid, no request is prepared.
     * 
     * @param parser A XmlParser to parse the response.
     * 
     * @param sessionKey a session key for the Facebook user
     * 
     * @param secret secret partially used for seeding the MD5 hash
     * 
     * @param pid ID of the photo being edited
     * 
     * @param caption caption to the photo
     * 
     * @throw IllegalArgumentException if the request cannot be built
     */
    public EditContentRequest(EditContentParser parser,
                                                String sessionKey,
                                                String secret,
                                                String pid,
                                                String caption) {
        super(parser);
        
        // If any check fails the constructor returns normally with requestUrl and bodyBytes left
        // null, so this guard never throws; an empty caption is accepted, a null one is not.
        if (sessionKey != null && sessionKey.length() > 0 &&
            secret != null && secret.length() > 0 &&
            pid != null && pid.length() > 0 &&
            caption != null) {
            this.sessionKey = sessionKey;
            this.secret = secret;
            this.pid = pid;
            this.description = caption;
            // The newline replacement runs before both the signature and the escaped caption, so
            // the signed text and the sent text start from the same cleaned string.
            description = ServiceUtils.replaceParagraphChars(description); 
            
            // Prepare the sequence for the request
            String request = null;
            StringMap requestMap = new StringMap();
            
            requestMap.put("api_key", "YOUR_FACEBOOK_API_KEY");
            requestMap.put("call_id", callId);
            // The map receives the escaped caption while getApiSig hashes the unescaped
            // description, so escaping must stay out of the signed sequence.
            requestMap.put("caption",
                    ServiceUtils.EscapeCharacter(this.description));
            requestMap.put("method", EDIT_CONTENT_METHOD);        
            requestMap.put("pid", this.pid);
            requestMap.put("session_key", this.sessionKey);
            // getApiSig reads the fields assigned above, so this call must come after them; the
            // sig entry itself is not part of the hashed sequence.
            requestMap.put("sig", getApiSig());
            requestMap.put("v", "1.0");
            
            // Generate the request string
            try {
                // The keys are put in alphabetical order, the same order getApiSig concatenates
                // them; changing one list without the other changes the signature.
                request = StringUtil.encodeKeyValueString(requestMap,
                                                        "&",
                                                        null);
            } catch (UnsupportedEncodingException uee) {
                Log.error(this, "Unexpected UnsupportedEncodingException thrown "
                        + "when building request: " + uee.getMessage());
                throw new IllegalArgumentException(
                        "Error when trying to build the request");
            }
            
            if (request == null) {
                Log.error(this, "Invalid parameters passed in constructor.");
                throw new IllegalArgumentException(
                        "Invalid parameters passed in constructor.");
            }
            // The encoded parameters go into the URL as well as the body, and FacebookHttpUtil and
            // cacheResponse cut the cache key out of this URL.
            requestUrl = new StringBuffer(
                                        "https://api.facebook.com/restserver.php?")
                                        .append(request)
                                        .toString();
            Log.trace(this, "Request to send: " + request);
            try {
                bodyBytes = request.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.error(this, "UnsupportedEncodingException converting string " +
                                "to bytes (UTF-8): " + e.getMessage());
                throw new IllegalArgumentException(
                        "UnsupportedEncodingException converting string to " +
                        "bytes (UTF-8)");
            }

            // Add the headers for the request
            addHeader("Content-Type", "application/x-www-form-urlencoded");
            // The length is counted in UTF-8 bytes, not characters, so a caption with multibyte
            // characters yields a larger value than request.length().
            addHeader("Content-Length", String.valueOf(bodyBytes.length));
        }
    }
    
    /**
     * Create a MD5 hash to be used as API signature number
     * 
     * @return the generated MD5 hash
     */
    private String getApiSig() {
        // Prepare the string whose MD5 we want to create
            StringBuffer sequenceSb = new StringBuffer();
            // Pairs are joined with no separator between them and the secret is appended last,
            // e.g. "api_key=Kcall_id=123...v=1.0" followed by the secret.
            sequenceSb.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
            sequenceSb.append("call_id").append("=").append(callId);
            sequenceSb.append("caption").append("=").append(description);
            sequenceSb.append("method").append("=").append(EDIT_CONTENT_METHOD);
            sequenceSb.append("pid").append("=").append(pid);
            sequenceSb.append("session_key").append("=").append(sessionKey);
            sequenceSb.append("v").append("=").append("1.0");
            sequenceSb.append(secret);
            String sequenceString = sequenceSb.toString();
            
            Log.trace(this, "Sequence String generated.");
            // Create the MD5 hash
            return MD5HashGenerator.generateMD5(sequenceString);
    }
}
