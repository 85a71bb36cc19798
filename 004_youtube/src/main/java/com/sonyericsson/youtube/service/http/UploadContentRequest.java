/*
 * Uploads a video as a multipart/related POST whose body is held as two byte arrays around the
 * file. The head holds the first part header, the Atom entry and the second part header; the tail
 * holds the closing boundary. Content-Length is fixed in the constructor from both arrays and the
 * file's size, so the file must not change before writeBody streams head, file and tail. doRequest
 * sends the request and maps the HTTP status to a result, and only a 201 reply is given to the
 * parser.
 */
package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferRequest;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.xml.XmlEncoder;
import com.sonyericsson.webalbum.xml.XmlException;
import com.sonyericsson.youtube.service.action.ActionUtil;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.service.xml.UploadLinkParser;
import com.sonyericsson.youtube.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * A video upload: a multipart/related POST of the video's Atom entry and its file; the reply,
 * the new entry, is parsed with an UploadLinkParser.
 */
public class UploadContentRequest extends TransferRequest {

    private static final int BUFFER_SIZE = 1024;

    private UploadLinkParser parser;

    /**
     * The file's local URL is read from both writeBody and the Slug header.
     */
    private String localUrl;

    /** The body up to the file's bytes, and after them. */
    private byte[] head;

    private byte[] tail;

    /**
     * @param parser parses the reply
     * @param content the video, whose "content" resource is the file to send
     * @param token the user's authentication token
     * @param contentType the file's content type, "" if unknown
     * @param accessPointId the access point to use, or null
     */
    public UploadContentRequest(UploadLinkParser parser, Content content, String token,
            String contentType, String accessPointId) throws ServiceException {
        // The upload URL is built from Config's protocol, host and path, then passed through
        // ActionUtil.getAPIdUrl together with the access point id, which may be null.
        super("POST", ActionUtil.getAPIdUrl(accessPointId, Config.HTTP_PROTOCOL
                + Config.YOUTUBE_UPLOAD_HOST_URL + Config.YOUTUBE_UPLOAD_URL),
                AuthenticationUtils.createHeaders(token), BUFFER_SIZE);
        this.parser = parser;
        this.localUrl = content.getResource("content").getLocalUrl();

        // The boundary is "----" plus the current time in hex; a time of 255 gives "----ff".
        String boundary = "----" + Long.toString(System.currentTimeMillis(), 16);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // The blank line after the part's Content-Type ends the headers of the first part.
            body.write(("--" + boundary + Constants.CRLF
                    + "Content-Type: application/atom+xml; charset=UTF-8" + Constants.CRLF
                    + Constants.CRLF).getBytes(Constants.UTF8_ENC_STRING));
            XmlEncoder enc = new XmlEncoder(body);
            enc.startElement("entry", "xmlns=\"http://www.w3.org/2005/Atom\""
                    + " xmlns:media=\"http://search.yahoo.com/mrss/\""
                    + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"");
            enc.startElement(Config.XML_MEDIA_GROUP_TAG);
            enc.addElement(Config.XML_TITLE_TAG, "type=\"plain\"", content.getTitle());
            enc.addElement(Config.XML_DESCRIPTION_TAG, "type=\"plain\"", content.getDescription());
            // The category is always Config.CAT_PEOPLE, whatever the content holds.
            enc.addElement(Config.XML_CATEGORY_TAG,
                    "scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\"",
                    Config.CAT_PEOPLE);
            enc.addElement(Config.XML_KEYWORDS_TAG, null, content.getKeywords());
            // An empty private element is written only when access matches ACCESS_PRIVATE,
            // ignoring case.
            if (Config.ACCESS_PRIVATE.equalsIgnoreCase(content.getAccess())) {
                enc.addElement(Config.XML_PRIVATE_TAG, null);
            }
            enc.endElement();
            enc.endElement();
            // The encoder must be flushed before the next raw write, so the entry lands ahead of
            // the second part header.
            enc.flush();
            // An empty contentType becomes application/octet-stream in the second part's header.
            body.write((Constants.CRLF + "--" + boundary + Constants.CRLF
                    + "Content-Type: " + (contentType.length() > 0 ? contentType
                            : "application/octet-stream") + Constants.CRLF
                    + "Content-Transfer-Encoding: binary" + Constants.CRLF
                    + Constants.CRLF).getBytes(Constants.UTF8_ENC_STRING));
            head = body.toByteArray();
            // The closing delimiter ends with "--".
            tail = (Constants.CRLF + "--" + boundary + "--" + Constants.CRLF)
                    .getBytes(Constants.UTF8_ENC_STRING);
        } catch (IOException e) {
            // Any IOException while the body is built becomes ServiceException 12.
            throw new ServiceException(12);
        }
        addHeader("GData-Version", "2");
        addHeader("X-GData-Key", "key=" + Config.DEVELOPER_KEY);
        addHeader("Slug", localUrl.substring(localUrl.lastIndexOf('/') + 1));
        addHeader("Content-Type", "multipart/related; boundary=\"" + boundary + "\"");
        // This length must equal exactly what writeBody sends: head, then the file, then tail.
        addHeader("Content-Length",
                Long.toString(head.length + IOUtil.getFileSize(localUrl) + tail.length));
        addHeader("Connection", "close");
    }

    /**
     * Sends the video.
     *
     * @return 0, the result of the HTTP status, or 8 on an I/O error
     */
    public int doRequest() {
        try {
            HttpUtil.doRequest(this);
            return ActionUtil.resultFromHttpResponseCode(getResponseCode());
        } catch (IOException e) {
            Log.error(this, "IOException uploading video: " + e.getMessage());
            // Any IOException from the request is logged and turned into result 8.
            return 8;
        }
    }

    public void writeBody(OutputStream out) throws IOException {
        // Head, the file at localUrl and tail are handed to writeFile in that order, matching the
        // order the Content-Length was counted in.
        writeFile(out, head, localUrl, tail);
    }

    public void readResponseBody(InputStream in) throws IOException {
        // Only 201 Created is parsed, and an XML error is only logged, so doRequest still returns
        // the status-based result.
        if (getResponseCode() == HttpConnection.HTTP_CREATED) {
            try {
                parser.parse(in);
            } catch (XmlException e) {
                Log.error(this, "XmlException parsing response: " + e.getMessage());
            }
        }
    }
}
