package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;
import com.sonyericsson.youtube.service.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

/**
 * This class represents the sign-in request.
 */
public class SignInRequest extends HttpRequest {

    // Authentication status constants
    public static final int AUTH_STATUS_AUTHORIZED = 0;
    public static final int AUTH_STATUS_BAD_AUTHENTICATION = 1;
    public static final int AUTH_STATUS_NOT_ACTIVE = 2;
    public static final int AUTH_STATUS_CAPTCHA_REQUIRED = 3;
    public static final int AUTH_STATUS_TEMPORARY_ERROR = 4;
    public static final int AUTH_STATUS_UNKNOWN_ERROR = 5;

    // The body's contents in bytes.
    private byte[] bodyBytes;

    // The user's authentication token.
    private String authToken;

    // The authentication status.
    private int authStatus = AUTH_STATUS_UNKNOWN_ERROR;

    private String captchaToken;

    private String captchaURL;


    /**
     * Constructs a <code>SignInRequest</code> request object.
     *
     * @param email A Google account email
     * @param password A Google account password
     */
    public SignInRequest(String email, String password) {
        this(email, password, null, null, null);
    }

    /**
     * Constructs a <code>SignInRequest</code> request object.
     *
     * @param email A Google account email
     * @param password A Google account password
     * @param captchaToken a token received for the CAPTCHA image.
     * @param captchaResponse a response as outlined in the CAPTCHA image
     * @param parentURL the URL the request is sent to
     */
    public SignInRequest(String email, String password, String captchaToken,
            String captchaResponse, String parentURL) {
        // With the two-argument constructor, parentURL is null and is passed to the superclass
        // unchanged.
        super("POST", parentURL);
        StringBuffer content = new StringBuffer();
        content.append("Email=").append(encode(email));
        content.append("&Passwd=").append(encode(password));
        content.append("&service=youtube");
        content.append("&accountType=HOSTED_OR_GOOGLE");
        content.append("&source=").append(Config.APP_ID);

        // Token and answer are sent only on a retry after a CaptchaRequired reply; each one is
        // added on its own if it is non-null.
        if (captchaToken != null) {
            content.append("&logintoken=").append(encode(captchaToken));
        }
        if (captchaResponse != null) {
            content.append("&logincaptcha=").append(encode(captchaResponse));
        }

        try {
            bodyBytes = content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported
        }

        addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The header length is the byte count of the UTF-8 body, not its character count, so
        // non-ASCII input is still measured right.
        addHeader("Content-Length", String.valueOf(bodyBytes.length));
    }

    /**
     * Form-encodes a value as UTF-8; a null value is sent as the text "null".
     */
    private static String encode(String value) {
        try {
            return StringUtil.percentEncode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return value; // UTF-8 is always supported
        }
    }

    //===================== REQUEST =====

    /**
     * Writes the content to the output stream.
     *
     * @param out the HTTP client output stream
     */
    public void writeBody(OutputStream out)
            throws IOException {
        out.write(bodyBytes);
    }

    //===================== RESPONSE ====

    /**
     * Processes the response of the authentication request.
     *
     * @param in response stream
     */
    public void readResponseBody(InputStream in)
            throws IOException {
        // The response body is read before the status is checked, so it is consumed whatever the
        // code.
        StringMap splitResult = StringUtil.splitKeyValue(in, "\n");
        switch (getResponseCode()) {
            case HttpConnection.HTTP_OK:
                authToken = splitResult.get("Auth");
                if (authToken != null) {
                    authStatus = AUTH_STATUS_AUTHORIZED;
                } else {
                    authStatus = AUTH_STATUS_UNKNOWN_ERROR;
                }
                break;
            case HttpConnection.HTTP_FORBIDDEN:
                // Any 403 reply is expected to have an Error line; if not, error is null and
                // the next line throws.
                String error = splitResult.get("Error");
                if (error.equals("CaptchaRequired")) {
                    captchaToken = splitResult.get("CaptchaToken");
                    // The CaptchaUrl value is relative and is resolved against the accounts URL.
                    captchaURL = new StringBuffer(Config.YOUTUBE_ACCOUNTS_URL).append("/")
                                 .append(splitResult.get("CaptchaUrl")).toString();
                    authStatus = AUTH_STATUS_CAPTCHA_REQUIRED;
                } else {
                    authStatus = AUTH_STATUS_BAD_AUTHENTICATION;
                }
                break;
        }
    }

    /**
     * Get the authentication status.
     *
     * Possible status values are:
     * <ul>
     *  <li><code>AUTH_STATUS_AUTHORIZED</code> - the request was successful and the response
     * contains valid content.</li>
     *  <li><code>AUTH_STATUS_BAD_AUTHENTICATION</code> - the login credentials are invalid.</li>
     *  <li><code>AUTH_STATUS_CAPTCHA_REQUIRED</code> - the server requires a CAPTCHA to be
     * solved before signing in.</li>
     *  <li><code>AUTH_STATUS_UNKNOWN_ERROR</code> - no authentication token was received.</li>
     * </ul>
     *
     * @return the sign in result.
     */
    public int getAuthStatus() {
        return authStatus;
    }

    /**
     * Get the user's authentication token.
     *
     * @return the user's authentication token.
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Returns a CAPTCHA token.
     *
     * @return the CAPTCHA token
     */
    public String getCaptchaToken() {
        return captchaToken;
    }

    /**
     * Returns a CAPTCHA URL, i.e. an URL to a CAPTCHA image.
     *
     * @return a CAPTCHA URL
     */

    public String getCaptchaURL() {
        return captchaURL;
    }
}
