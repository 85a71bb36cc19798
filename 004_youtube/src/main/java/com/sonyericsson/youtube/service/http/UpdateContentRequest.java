package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.xml.XmlEncoder;
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.action.ActionUtil;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Request that updates the attributes of an uploaded video.
 */
public class UpdateContentRequest {

    private final String EDIT_CONTENT_UPLOADS = "/uploads/";

    private static RMSStorage rmsStorage;
    private final String CATEGORY_PEOPLE = "People";

    private String access = null;
    private String category = null;
    private String description = null;
    private String geoRss = null;
    private String keywords = null;
    private String location = null;
    private String noEmbed = null;
    private String title = null;
    private String token = null;
    private String userId = null;
    private String videoId = null;
    private String editRequestUrl = null;

    YouTubeContent originalContent = null;
    YouTubeContent updatedContent = null;

    /**
     * Constructor.
     *
     * @param originalContent {@link YouTubeContent} with the original values
     * @param updatedContent {@link YouTubeContent} with the new values
     * @param headers request headers (not used)
     */
    public UpdateContentRequest(YouTubeContent originalContent,
                                 YouTubeContent updatedContent,
                                 Hashtable headers) {
        this.originalContent = originalContent;
        this.updatedContent = updatedContent;

    }

    /**
     * Send an update video request to YouTube server.
     *
     * @return result code
     */
    public int doRequest() {
        // Result codes are plain numbers; 8 marks an I/O failure and makes the later stage skip.
        int result = 12;
        PutRequest conn = null;
        Hashtable headers = new Hashtable();
        XmlEncoder enc = null;
        int xmlAtomEntryLength = 0;
        try {
            // This must come before createAtomEntry, because it fills the fields that the entry is
            // built from.
            editRequestUrl = getAttributes(originalContent, updatedContent);
            enc = createAtomEntry();
            xmlAtomEntryLength = enc.getDataLength();

            // Sent through HttpUtil, which falls back to POST with X-HTTP-Method-Override where
            // the phone refuses PUT.
            headers.put("Host", Config.YOUTUBE_DATA_URL);
            headers.put("Content-Type",
                    "application/atom+xml");
            headers.put("Content-Length",
                    String.valueOf(xmlAtomEntryLength));
            headers.put("Authorization",
                    new StringBuffer("GoogleLogin auth=")
                    .append(token).toString());
            headers.put("GData-Version",
                    "2");
            headers.put("X-GData-Key",
                    new StringBuffer("key=")
                    .append(Config.DEVELOPER_KEY).toString());
            conn = new PutRequest(editRequestUrl, headers, enc);
            HttpUtil.doRequest(conn);
        } catch (IOException connIoe) {
            Log.error(this, new StringBuffer("IOException sending "
                      + "the update to Youtube: ").append(connIoe.getMessage())
                                                  .toString());
            result = 8;
        } catch (ServiceException se) {
            Log.error(this, new StringBuffer("ServiceException "
                      + "getting video update parameters: ")
                      .append(se.getMessage()).toString());
            // After a ServiceException conn is still null, so the later stage is skipped and
            // this code is returned.
            result = se.getResult();
        }

        if (result != 8 && conn != null) {
            Log.trace(new StringBuffer("HTTP response: ")
                      .append(conn.getResponseCode()).toString());
            // The HTTP status becomes the result.
            result = ActionUtil
                     .resultFromHttpResponseCode(conn.getResponseCode());
        }
        return result;
    }

    /**
     * The PUT of the Atom entry.
     */
    private static class PutRequest extends HttpRequest {

        private XmlEncoder enc;

        PutRequest(String url, Hashtable headers, XmlEncoder enc) {
            super(Config.HTTP_PUT, url, headers);
            this.enc = enc;
        }

        public void writeBody(OutputStream os) throws IOException {
            enc.setOutputStream(os);
            enc.flush();
            os.flush();
        }
    }

    /**
     * Gets access, description, keywords and title from the updated content.
     * Values missing in the updated content are taken from the original
     * content.
     *
     * @return the URL of the video entry to edit
     * @throws ServiceException This exception is thrown when there is
     * an error retrieving the data
     */
    private String getAttributes(YouTubeContent originalContent,
            YouTubeContent updatedContent)
            throws ServiceException {

        access = updatedContent.getAccess();
        description = updatedContent.getDescription();
        keywords = updatedContent.getKeywords();
        title = updatedContent.getTitle();

        if (access == null || access.trim().length() <= 0) {
            access = originalContent.getAccess();
        }

        if (description == null || description.trim().length() <= 0) {
            description = originalContent.getDescription();
        }

        if (keywords == null || keywords.trim().length() <= 0) {
            keywords = originalContent.getKeywords();
        }

        if (title == null || title.trim().length() <= 0) {
            title = originalContent.getTitle();
        }

        // Category, location, geo data, the embed flag and the id are always taken from the
        // original content; the update cannot change them.
        category = originalContent.getCategory();

        if (category == null || category.trim().length() <= 0) {
            category = CATEGORY_PEOPLE;
        }

        geoRss = originalContent.getGeoRss();
        location = originalContent.getLocation();
        noEmbed = originalContent.getNoEmbed();
        videoId = originalContent.getId();

        // The token and login come from stored data, not from the content objects.
        rmsStorage = RMSStorage.getRMSStorage();
        token = rmsStorage.getToken();
        userId = rmsStorage.getLogin();

        // This applies only when both the updated and original access are null; a blank original
        // value is kept as it is.
        if (access == null) {
            access = Config.ACCESS_PUBLIC;
        }

        // The checks run in order: a missing token gives 5, a null field gives 4, a blank field
        // gives 2. Keywords are required even though the entry lets them be empty.
        if (token != null && token.trim().length() > 0) {
            if (description != null && keywords != null
                && title != null && videoId != null && userId != null) {
                if (description.trim().length() > 0
                    && keywords.trim().length() > 0
                    && title.trim().length() > 0
                    && videoId.trim().length() > 0
                    && userId.trim().length() > 0) {
                    return new StringBuffer(Config.YOUTUBE_GET_VIDEO_URL)
                           .append(userId)
                           .append(EDIT_CONTENT_UPLOADS)
                           .append(videoId)
                           .toString();
                } else {
                    throw new ServiceException(2);
                }
            } else {
                throw new ServiceException(4);
            }
        } else {
            Log.error("Invalid autorization parameters");
            throw new ServiceException(5);
        }
    }

    /**
     * Creates the Atom entry describing the video's attributes.
     *
     * @return XmlEncoder that contains all parameters of the update request
     * @throws IOException there is an error creating the stream data
     */
    private XmlEncoder createAtomEntry()
            throws IOException {
        XmlEncoder atomEntryWriter = new XmlEncoder();
        // The second argument is written as the raw attribute text, so the three namespace
        // declarations must be quoted by hand here.
        atomEntryWriter.startElement("entry", "xmlns=\""
                                             + "http://www.w3.org/2005/Atom\""
                                             + " xmlns:media="
                                             + "\"http://search.yahoo.com/"
                                             + "mrss/\" xmlns:yt=\"http://gdata.youtube.com/sche"
                                             + "mas/2007\"");
        // create MEDIA:GROUP part
        atomEntryWriter.startElement("media:group");

        //create MEDIA:TITLE part
        atomEntryWriter.addElement(Config.XML_TITLE_TAG,
                                   "type=\"plain\"", title);

        //create MEDIA:DESCRIPTION  part
        atomEntryWriter.addElement(Config.XML_DESCRIPTION_TAG,
                                   "type=\"plain\"", description);
        //create MEDIA:CATEGORY part
        atomEntryWriter.addElement(Config.XML_CATEGORY_TAG,
                 "scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\"", category);

        //create MEDIA:KEYWORDS part
        atomEntryWriter.addElement(Config.XML_KEYWORDS_TAG, null, keywords);

        //create YT:PRIVATE part, only if access modifier is private
        if ((access != null) && (access.equalsIgnoreCase(Config.ACCESS_PRIVATE))) {
            // When access is not private this tag is left out, and the video is then sent as
            // public.
            atomEntryWriter.addElement(Config.XML_PRIVATE_TAG, null);
        }

        // This closes media:group, so location, noembed and georss are written as direct children
        // of entry.
        atomEntryWriter.endElement();

        //create YT:LOCATION part
        if ((location != null) && (location.trim().length() > 0)) {
            atomEntryWriter.addElement(Config.XML_LOCATION_TAG, null, location);
        }

        //create YT:NOEMBED part
        if ((noEmbed != null) && (noEmbed.equalsIgnoreCase(Config.XML_NOEMBED_TAG))) {
            atomEntryWriter.addElement(Config.XML_NOEMBED_TAG, null);
        }
        //create GEORSS part
        if ((geoRss != null) && (geoRss.equalsIgnoreCase(Config.XML_GEORSS_TAG))) {
            // Only an empty georss:where element is written; no coordinates are sent.
            atomEntryWriter.addElement(Config.XML_GEORSS_TAG, null);
        }
        atomEntryWriter.endElement();
        return atomEntryWriter;
    }
}
