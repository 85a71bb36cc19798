package com.sonyericsson.picasaweb.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Google's ClientLogin for Picasa Web: the user's login and password, and the answer to a
 * CAPTCHA if one was asked, for a token.
 */
public class SignInRequest extends HttpRequest {

    public static final String ACCOUNTS_URL = "https://www.google.com/accounts/";

    private byte[] bodyBytes;

    /** The reply's "key=value" lines: Auth, or Error and for a CAPTCHA CaptchaToken, CaptchaUrl. */
    private StringMap reply = new StringMap();

    public SignInRequest(String login, String password, String captchaToken, String captchaResponse)
            throws UnsupportedEncodingException {
        super("POST", ACCOUNTS_URL + "ClientLogin");
        StringMap form = new StringMap();
        form.put("accountType", "HOSTED_OR_GOOGLE");
        form.put("Email", login);
        form.put("Passwd", password);
        form.put("service", "lh2");
        form.put("source", "webalbum-picasaweb-1.0");
        // The CAPTCHA answer is sent only with both fields; one without the other is dropped.
        if (captchaToken != null && captchaResponse != null) {
            form.put("logintoken", captchaToken);
            form.put("logincaptcha", captchaResponse);
        }
        // Encoded once so Content-Length counts the bytes actually written, not characters: "é"
        // counts 2 in UTF-8.
        bodyBytes = StringUtil.encodeKeyValueString(form, "&", "UTF-8").getBytes("UTF-8");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        addHeader("Content-Length", String.valueOf(bodyBytes.length));
    }

    public void writeBody(OutputStream out) throws IOException {
        out.write(bodyBytes);
    }

    public void readResponseBody(InputStream in) throws IOException {
        // Lines split on "\n". The map starts empty, so getReply never gives null even when no
        // body was read.
        reply = StringUtil.splitKeyValue(in, "\n");
    }

    public StringMap getReply() {
        return reply;
    }
}
