/*
 * Turns the XML reply to a photo upload into a Content entry plus an error code and message. When
 * an image element opens, startElement starts a fresh Content and presets the error code to the
 * HTTP OK value. characters then routes each text run by its element path: the id and page URL go
 * into that Content, and user and error values go into fields. After parsing, callers read the
 * result through the three getters; if no image element was seen, getEntry returns null.
 */
package com.sonyericsson.twitpic.service.xml;

import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.xml.XmlParser;

import javax.microedition.io.HttpConnection;

import org.xml.sax.Attributes;

public class UploadLinkParser extends XmlParser {

    protected Content currentContent;

    private String errCode;

    private String errMessage;

    private String mediaid;

    private String userid;

    private String mediaurl;

    private String username;

    public void startElement(final String name, final Attributes attrs) {
        super.startElement(name, attrs);

        if (name.equals("image")) {
            currentContent = new Content();
            // Preset so that an image reply with no errors element reports "200"; text under
            // errors/error/code later replaces it.
            errCode = Integer.toString(HttpConnection.HTTP_OK); // no error
        }
    }

    public void characters(final String name, final char[] val, final int offset,
            final int length) {

        if (isCurrentPath("/image/id")) {
            mediaid = new String(val, offset, length);
            currentContent.setId(mediaid);
        } else if (isCurrentPath("/image/url")) {
            mediaurl = new String(val, offset, length);
            currentContent.setWebPageUrl(mediaurl);
        } else if (isCurrentPath("/image/user/id")) {
            userid = new String(val, offset, length);
        } else if (isCurrentPath("/image/user/screen_name")) {
            username = new String(val, offset, length);
        } else if (isCurrentPath("/errors/error/code")) {
            errCode = new String(val, offset, length);
        } else if (isCurrentPath("/errors/error/message")) {
            errMessage = new String(val, offset, length);
        }
    }

    public Content getEntry() {
        return currentContent;
    } // getEntry

    public String getErrorCode() {
        return errCode;
    } // getErrorCode

    public String getErrMessage() {
        return errMessage;
    } // getErrMessage

} // UploadLinkParser
