package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.UploadParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.StringMap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * Network request uploading one video to Facebook as a multipart form, with its title and
 * description.
 */
public class UploadVideoRequest extends FacebookRequest {

    public static final String FACEBOOK_VIDEO_UPLOAD_METHOD = "facebook.video.upload";

    public static final String FACEBOOK_VIDEO_API_URL = "http://api-video.facebook.com/restserver.php";

    private String fileUrl;

    /** The part after the file data. */
    private byte[] closingBytes;

    /**
     * Creates a request for uploading a video.
     * @param parser the video upload parser
     * @param content the Content to be uploaded, with its "content" resource
     * @param secretKey the secret key generated on log-in
     * @param sessionKey a String, corresponding to a Facebook session
     * @param fileMimeType the MIME type of the file to be uploaded
     */
    public UploadVideoRequest(UploadParser parser, Content content, String secretKey,
                              String sessionKey, String fileMimeType) {
        super(parser, FACEBOOK_VIDEO_API_URL);
        // The file path is taken before the argument checks and is used again for the file name,
        // for the Content-Length and when the body is written.
        fileUrl = content.getResource("content").getLocalUrl();
        if (sessionKey == null || sessionKey.length() <= 0 || secretKey == null
                || secretKey.length() <= 0 || fileMimeType == null || fileMimeType.length() <= 0) {
            Log.error(this, "Invalid parameters passed in request constructor");
            throw new IllegalArgumentException("Invalid parameters passed in request constructor");
        }
        // One value serves as both the call id and the seed of the boundary, so each request has
        // its own boundary.
        String callId = getTime();
        String boundary = MD5HashGenerator.generateMD5(callId);

        StringMap map = new StringMap();
        map.put("method", FACEBOOK_VIDEO_UPLOAD_METHOD);
        map.put("v", "1.0");
        map.put("api_key", "YOUR_FACEBOOK_API_KEY");
        map.put("session_key", sessionKey);
        map.put("call_id", callId);
        // Title and description are optional. Each is passed through replaceParagraphChars before
        // it is stored, so the signed text and the sent text are the same.
        if (content.getTitle() != null) {
            map.put("title", ServiceUtils.replaceParagraphChars(content.getTitle()));
        }
        if (content.getDescription() != null) {
            map.put("description", ServiceUtils.replaceParagraphChars(content.getDescription()));
        }

        // The signature covers the fields in key order, then the secret.
        StringBuffer signature = new StringBuffer();
        StringBuffer body = new StringBuffer();
        // Each field is signed and written as its own form part in the same pass, so the signature
        // always covers exactly the fields that are sent.
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            signature.append(key).append("=").append(map.get(key));
            appendPart(body, boundary, key, map.get(key));
        }
        // The secret only ends the signed string and is never sent as a field.
        signature.append(secretKey);
        // sig is the last text part and is not itself part of the signature.
        appendPart(body, boundary, "sig", MD5HashGenerator.generateMD5(signature.toString()));

        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        // Only the headers of the file part are built here. The file bytes go between bodyBytes
        // and closingBytes when writeBody runs.
        body.append("--").append(boundary).append("\r\n");
        body.append("Content-Disposition: form-data; filename=\"").append(fileName).append("\"\r\n");
        body.append("Content-Type: ").append(fileMimeType).append("\r\n\r\n");
        try {
            bodyBytes = body.toString().getBytes("UTF-8");
            // The leading CRLF ends the file data before the closing boundary.
            closingBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    "UnsupportedEncodingException converting string to bytes (UTF-8)");
        }
        // The method also travels in the query string, besides being a form field.
        requestUrl = FACEBOOK_VIDEO_API_URL + "?method=" + FACEBOOK_VIDEO_UPLOAD_METHOD;
        addHeader("MIME-Version", "1.0");
        addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        // This must equal what writeBody sends: text parts plus file plus closing part. A
        // 30000-byte file adds 30000. The file size is read now, so the file must not change
        // before the upload.
        addHeader("Content-Length", String.valueOf(bodyBytes.length
                + IOUtil.getFileSize(fileUrl) + closingBytes.length));
    }

    private static void appendPart(StringBuffer body, String boundary, String name, String value) {
        body.append("--").append(boundary).append("\r\n");
        body.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
        body.append(value).append("\r\n");
    }

    /**
     * Writes the fields, then the file; a cancel stops the request with an IOException.
     */
    public void writeBody(OutputStream os) throws IOException {
        // The cancel flag is checked only after writeFile returns.
        writeFile(os, bodyBytes, fileUrl, closingBytes);
        if (isCancelled()) {
            throw new IOException("upload cancelled");
        }
    }

    /**
     * Uploads the video and parses the answer.
     * @return 0, 1 if cancelled, 8 on a network error, else the mapped error
     */
    public int doRequest() {
        int result;
        try {
            HttpUtil.doRequest(this);
            // A good HTTP code can still come with an API error in the body. Only a non-blank
            // error code replaces 0, and getErrorCode must not return null here.
            result = FacebookHttpUtil.resultFromHttpResponseCode(getResponseCode());
            String errorCode = ((UploadParser) parser).getErrorCode();
            if (result == 0 && errorCode.trim().length() > 0) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            }
        } catch (IOException e) {
            Log.error(this, "IOException uploading the video: " + e.getMessage());
            // A cancel and a network failure both end as an IOException; the cancel flag tells
            // them apart.
            result = isCancelled() ? 1 : 8;
        }
        return result;
    }
}
