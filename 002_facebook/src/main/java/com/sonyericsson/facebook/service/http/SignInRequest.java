package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.SignInParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Network request obtaining a Facebook session.
 */
public class SignInRequest extends FacebookRequest {

    private String login = null;

    private String password = null;

    private static final String AUTH_LOGIN_METHOD = "facebook.auth.login";

    /**
     * Creates a request for obtaining a Facebook session
     * @param parser the SignInParser
     * @param login a String for logging in to Facebook
     * @param password a String for logging in to Facebook
     */
    public SignInRequest(SignInParser parser, String login, String password) {
        super(parser);

        // Login and password must both be non-empty; there is no session or secret yet, so the
        // signature uses the application secret.
        if (login == null || login.length() <= 0 || password == null || password.length() <= 0) {
            Log.error(this, "Invalid parameters passed in constructor.");
            throw new IllegalArgumentException("Invalid parameters passed in constructor.");
        }

        this.login = login;
        this.password = password;

        StringMap requestMap = new StringMap();
        String request = null;

        // create the HTTP request parameters
        requestMap.put("api_key", "YOUR_FACEBOOK_API_KEY");
        requestMap.put("v", "1.0");
        requestMap.put("method", AUTH_LOGIN_METHOD);
        requestMap.put("email", ServiceUtils.EscapeCharacter(this.login));
        requestMap.put("password", ServiceUtils.EscapeCharacter(this.password));
        requestMap.put("sig", getApiSig());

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
            requestUrl = "https://api.facebook.com/restserver.php?" + request;
            Log.trace(this, "Sign-in request to send: " + AUTH_LOGIN_METHOD);
            try {
                bodyBytes = request.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.error(this, "UnsupportedEncodingException converting string to bytes (UTF-8): "
                        + e.getMessage());
                throw new IllegalArgumentException(
                        "UnsupportedEncodingException converting string to bytes (UTF-8)");
            }
            addHeader("Content-Type", "application/x-www-form-urlencoded");
            addHeader("Content-Length", String.valueOf(bodyBytes.length));
        }

    }

    /**
     * Builds the API signature for the login call: the MD5 hash of the request parameters,
     * in alphabetical order, followed by the application secret.
     *  
     * @return String representing the Facebook api_sig
     */
    private String getApiSig() {
        String md5ApiSig = "";

        StringBuffer inputMD5String = new StringBuffer();
        // Keys appear in alphabetical order: api_key, email, method, password, v, then the
        // application secret with no separator.
        inputMD5String.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        inputMD5String.append("email").append("=").append(login);
        inputMD5String.append("method").append("=").append(AUTH_LOGIN_METHOD);
        inputMD5String.append("password").append("=").append(password);
        inputMD5String.append("v").append("=").append("1.0");
        inputMD5String.append("YOUR_FACEBOOK_SECRET_KEY");

        md5ApiSig = MD5HashGenerator.generateMD5(inputMD5String.toString());
        Log.trace(this, "Signature generated: " + md5ApiSig);

        return md5ApiSig;
    }

}
