/*
 * Builds a signed users.getInfo call for a list of user ids, all within the constructor. The
 * parameters are form-encoded once and used both as the query of the request URL and as the body,
 * with form type and length headers. The MD5 signature covers the same parameters in name order
 * followed by the secret, so the map and getApiSig must stay in step.
 */
package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.xml.UserInfoParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Request for the name, first name and locale of users.
 */
public class UserInfoRequest extends FacebookRequest {

    /**
     * Used to get the information of users.
     */
    private static final String GET_INFO_METHOD = "facebook.users.getInfo";

    /**
     * The user fields to get.
     */
    private static final String FIELDS = "name,first_name,locale";

    /**
     * The API call id, must be different each time.
     */
    private String callId = getTime();

    private String sessionKey = null;

    private String secret = null;

    /**
     * Comma separated list of the user ids.
     */
    private String uids = null;

    /**
     * Basic constructor.
     * @param parser The parser for this XML response.
     * @param uidVector The user ids (String) to get the information of.
     * @param sessionKey Facebook session key.
     * @param secret Facebook secret.
     */
    public UserInfoRequest(final UserInfoParser parser, final Vector uidVector,
                final String sessionKey, final String secret) {
        // No URL is passed here; requestUrl is set below once the query is built.
        super(parser);

        // A null or empty session key, secret or uid list throws IllegalArgumentException before
        // anything is built.
        if (sessionKey == null || sessionKey.length() <= 0
                || secret == null
                || secret.length() <= 0
                || uidVector == null
                || uidVector.size() <= 0) {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        }

        // These fields, and callId from its initializer, must be set before getApiSig runs, since
        // it reads them rather than the map.
        this.sessionKey = sessionKey;
        this.secret = secret;
        // Joins the ids with commas and no spaces: ids 1 and 2 give 1,2.
        StringBuffer uidList = new StringBuffer();
        for (int i = 0; i < uidVector.size(); i++) {
            uidList.append(i == 0 ? "" : ",").append(uidVector.elementAt(i));
        }
        this.uids = uidList.toString();

        StringMap map = new StringMap();
        String data = null;
        map.put("method", GET_INFO_METHOD);
        map.put("api_key", "YOUR_FACEBOOK_API_KEY");
        map.put("session_key", this.sessionKey);
        map.put("call_id", callId);
        map.put("uids", this.uids);
        map.put("fields", FIELDS);
        map.put("v", "1.0");
        // sig goes into the map only after every field it signs has been set.
        map.put("sig", getApiSig());

        try {
            data = StringUtil.encodeKeyValueString(map, "&", null);
        } catch (UnsupportedEncodingException uee) {
            Log.error(this,
                    "Unexpected UnsupportedEncodingException thrown when building request: "
                            + uee.getMessage());
            throw new IllegalArgumentException("Error when trying to build the request");
        }

        requestUrl = new StringBuffer("https://api.facebook.com/restserver.php?").append(data).toString();
        Log.trace(this, "Request to send: " + data);
        try {
            bodyBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.error(this, "UnsupportedEncodingException converting string to bytes (UTF-8): "
                            + e.getMessage());
            throw new IllegalArgumentException(
                    "UnsupportedEncodingException converting string to bytes (UTF-8)");
        }
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        addHeader("Content-Length", String.valueOf(bodyBytes.length));
    }

    /**
     * Will generate the hashed API signature.
     */
    private String getApiSig() {
        // Concatenates name=value for each parameter except sig, with no separators and in
        // alphabetical name order, then appends the secret and returns the MD5 hash. A parameter
        // added to the map above must be added here as well, since the map itself is not read.
        StringBuffer sb = new StringBuffer();
        sb.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        sb.append("call_id").append("=").append(callId);
        sb.append("fields").append("=").append(FIELDS);
        sb.append("method").append("=").append(GET_INFO_METHOD);
        sb.append("session_key").append("=").append(sessionKey);
        sb.append("uids").append("=").append(uids);
        sb.append("v").append("=").append("1.0");
        sb.append(secret);
        return MD5HashGenerator.generateMD5(sb.toString());
    }
}
