/*
 * Builds TwitPic's upload POST. An OAuth Echo header is signed over a GET of Twitter's
 * verify-credentials URL with the user's token. The constructor encodes the multipart form's text
 * parts and file headers into head bytes and the closing boundary into tail bytes, and reads only
 * the file's size. writeBody passes head, localUrl and tail to the inherited writeFile.
 * Content-Length is fixed from those arrays and the file size at construction, so the file must
 * not change before sending. The reply goes to the supplied UploadLinkParser, which the caller
 * reads afterwards.
 */
package com.sonyericsson.twitpic.service.http;

import com.sonyericsson.twitpic.service.config.Config;
import com.sonyericsson.twitpic.service.xml.UploadLinkParser;
import com.sonyericsson.twitpic.utils.Constants;
import com.sonyericsson.twitpic.utils.OAuthUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferRequest;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.StringMap;
import com.sonyericsson.webalbum.xml.XmlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * TwitPic's photo upload: a multipart form with the API key, the message and the photo, sent
 * with the user's credentials for Twitter to verify (OAuth Echo).
 */
public class UploadRequest extends TransferRequest {

    private static final int BUFFER_SIZE = 1024;

    private UploadLinkParser parser;

    private String localUrl;

    /** The form up to the photo's bytes, and after them. */
    private byte[] head;

    private byte[] tail;

    /**
     * @param parser parses the reply
     * @param content the photo, whose description is the message
     * @param localUrl the file to send
     * @param contentType the file's content type, "" if unknown
     * @param token the user's OAuth token
     */
    public UploadRequest(UploadLinkParser parser, Content content, String localUrl,
            String contentType, String token) throws ServiceException {
        super("POST", Config.UPLOAD_URL, null, BUFFER_SIZE);
        this.parser = parser;
        this.localUrl = localUrl;

        StringMap oauth = new StringMap();
        oauth.put("oauth_consumer_key", Config.CONSUMER_KEY);
        oauth.put("oauth_nonce", OAuthUtil.getNonce());
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", OAuthUtil.getTimeStamp());
        oauth.put("oauth_token", token);
        oauth.put("oauth_version", "1.0");
        // The signature covers the verify-credentials GET that TwitPic asks Twitter to check, not
        // this POST, and includes no body parameters.
        String signature = OAuthUtil.getSignature(OAuthUtil.getSignatureBaseString(
                "GET", Config.VERIFY_CREDENTIALS_URL, oauth, null), OAuthUtil.getKeyString());
        addHeader("X-Auth-Service-Provider", Config.VERIFY_CREDENTIALS_URL);
        // X-Auth-Service-Provider names the service that checks the credentials; this header
        // carries the realm, the OAuth fields and the signature.
        addHeader("X-Verify-Credentials-Authorization",
                OAuthUtil.createHeaders(Config.VERIFY_CREDENTIALS_REALM, oauth, signature));

        // "----" followed by the time in hexadecimal; by multipart rules, it must not occur inside
        // any part.
        String boundary = "----" + Long.toString(System.currentTimeMillis(), 16);
        // A null description is sent as an empty message part.
        String message = content.getDescription() == null ? "" : content.getDescription();
        StringBuffer form = new StringBuffer();
        appendPart(form, boundary, "key", Config.TWITPIC_API_KEY);
        appendPart(form, boundary, "message", message);
        // The filename is the text after the last "/", e.g. "/a/b/temp123" gives "temp123". An
        // empty content type falls back to application/octet-stream. The headers end with a blank
        // line, so the file bytes follow directly.
        form.append("--").append(boundary).append(Constants.CRLF)
            .append("Content-Disposition: form-data; name=\"media\"; filename=\"")
            .append(localUrl.substring(localUrl.lastIndexOf('/') + 1)).append('"').append(Constants.CRLF)
            .append("Content-Type: ").append(contentType.length() > 0 ? contentType : "application/octet-stream")
            .append(Constants.CRLF).append(Constants.CRLF);
        try {
            head = form.toString().getBytes(Constants.UTF8_ENC_STRING);
            // The leading CRLF ends the file part, and the trailing "--" after the boundary closes
            // the form.
            tail = (Constants.CRLF + "--" + boundary + "--" + Constants.CRLF).getBytes(Constants.UTF8_ENC_STRING);
        } catch (UnsupportedEncodingException e) {
            throw new ServiceException(12);
        }
        addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The int lengths are added to the file size as a long, e.g. a 300-byte head, a 50000-byte
        // file and a 23-byte tail give "50323".
        addHeader("Content-Length",
                Long.toString(head.length + IOUtil.getFileSize(localUrl) + tail.length));
    }

    /**
     * Each text part is a boundary line, its disposition, a blank line, the value and a CRLF; the
     * value is appended unescaped.
     */
    private static void appendPart(StringBuffer form, String boundary, String name, String value) {
        form.append("--").append(boundary).append(Constants.CRLF)
            .append("Content-Disposition: form-data; name=\"").append(name).append('"')
            .append(Constants.CRLF).append(Constants.CRLF).append(value).append(Constants.CRLF);
    }

    public void writeBody(OutputStream out) throws IOException {
        writeFile(out, head, localUrl, tail);
    }

    public void readResponseBody(InputStream in) throws IOException {
        try {
            // An XML error is logged and not rethrown; the caller still reads the parser's error
            // code afterwards.
            parser.parse(in);
        } catch (XmlException e) {
            Log.error(this, "XmlException parsing response: " + e.getMessage());
        }
    }
}
