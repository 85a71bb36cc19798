package com.sonyericsson.twitpic.service.http;

import com.sonyericsson.twitpic.service.config.Config;
import com.sonyericsson.twitpic.utils.OAuthUtil;
import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

/**
 * Twitter's xAuth access token request: the user's login and password for a token and its
 * secret.
 */
public class SignInRequest extends HttpRequest {

    /**
     * Built once in the constructor, so Content-Length always matches what writeBody sends.
     */
    private byte[] bodyBytes;

    /** The reply's "key=value" pairs, once it came with status 200. */
    private StringMap reply = new StringMap();

    /**
     * The nonce and timestamp are taken here, once per request object.
     */
    public SignInRequest(String login, String password) throws ServiceException {
        super("POST", Config.ACCESS_TOKEN_URL);
        StringMap oauth = new StringMap();
        oauth.put("oauth_consumer_key", Config.CONSUMER_KEY);
        oauth.put("oauth_nonce", OAuthUtil.getNonce());
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", OAuthUtil.getTimeStamp());
        oauth.put("oauth_version", "1.0");
        // Values are encoded once here: the body sends them so, and the signature encodes the
        // whole parameter string again.
        StringMap xauth = new StringMap();
        xauth.put("x_auth_mode", "client_auth");
        xauth.put("x_auth_password", OAuthUtil.URLEncode(password));
        xauth.put("x_auth_username", OAuthUtil.URLEncode(login));
        // The signature covers method POST, the URL, and both the oauth and the xauth values.
        // Changing any value after this line breaks it.
        String signature = OAuthUtil.getSignature(OAuthUtil.getSignatureBaseString(
                "POST", Config.ACCESS_TOKEN_URL, oauth, xauth), OAuthUtil.getKeyString());
        addHeader("Authorization", OAuthUtil.createHeaders(null, oauth, signature));
        try {
            // The values are already encoded, so they are joined as "key=value" pairs with "&" as
            // they stand.
            bodyBytes = StringUtil.encodeKeyValueString(xauth, "&", null).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // An encoding failure ends sign-in with result 12.
            throw new ServiceException(12);
        }
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The length is counted in bytes of the UTF-8 body, not in characters.
        addHeader("Content-Length", String.valueOf(bodyBytes.length));
    }

    public void writeBody(OutputStream out) throws IOException {
        out.write(bodyBytes);
    }

    public void readResponseBody(InputStream in) throws IOException {
        // On any other status the reply stays the empty map created with the request.
        if (getResponseCode() == HttpConnection.HTTP_OK) {
            reply = StringUtil.splitKeyValue(in, "&");
        }
    }

    /**
     * @return the reply: oauth_token, oauth_token_secret, user_id, screen_name, x_auth_expires
     */
    public StringMap getReply() {
        return reply;
    }
}
