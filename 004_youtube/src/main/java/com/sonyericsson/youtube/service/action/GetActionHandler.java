package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.service.http.AuthenticationUtils;
import com.sonyericsson.youtube.service.http.YouTubeRequest;
import com.sonyericsson.youtube.service.xml.GetVideoInfoParser;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.io.UnsupportedEncodingException;

/**
 * Get Action Handler.
 */
public class GetActionHandler implements ActionHandler {


    public void handleAction(Action action,
                             ActionResponseListener responseListener) {

        // Retrieve the action's main data
        ActionData actionData = action.getMainData();

        // Get the attributes for the action
        Attributes inAttr = actionData.getAttributes();
        // Get the requested item type
        String type = inAttr.get("item:type");

        Attributes outAttr = new Attributes();

        // For a missing type, the result is set here; the content branch instead sets its own
        // attributes inside handleGetContentRequest.
        if (type == null) {
            // The required field item:type is not present
            outAttr.set("result",
                        Result.toString(4),
                        0);
            actionData.setAttributes(outAttr);
        } else if (type.equalsIgnoreCase("content")) {

            // Get content request
            handleGetContentRequest(action);
        } else {
            // Other item types are not supported
            outAttr.set("result",
                    Result.toString(3),
                    0);
            actionData.setAttributes(outAttr);
        }

        // Notify the received listener that the request has been handled
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Handles GET requests for Content.
     *
     * @param getContentAction an <code>Action</code> corresponding to
     *        a GET Request with <code>item:type</code> set to
     *        <code>content</code>.
     */
    private void handleGetContentRequest(Action getContentAction) {

        // The result starts as 12, so an early ServiceException in the request leaves it at 12
        // unless it is reassigned.
        int result = 12;
        Attributes outAttr = new Attributes();

        YouTubeContent content = new YouTubeContent();

        GetVideoInfoParser parser = null;
        YouTubeRequest request = null;

        String videoId = null;
        String userId = null;
        String token = null;
        String url = null;
        RMSStorage rmsStorage = null;

        // Retrieve values from the Rms Storage
        try {
            rmsStorage = RMSStorage.getRMSStorage();

        } catch (ServiceException se) {
            Log.error(this,
                    "ServiceException performing get action handler: "
                      + se.getMessage());

            // No information stored in the rms
            result = se.getResult();
            outAttr.set("result",
                        Result.toString(result),
                        0);
            getContentAction.getMainData().setAttributes(outAttr);
            // This returns without setting a result beyond the storage error; the caller still
            // sends completion.
            return;
        }

        token = rmsStorage.getToken();
        userId = rmsStorage.getLogin();

        // Retrieve the action's main data
        ActionData contentActionData = getContentAction.getMainData();

        // Get the attributes for the action
        Attributes inAttr = contentActionData.getAttributes();

        videoId = inAttr.get("content:id");

        // Checks run in order: a missing token gives code 5, then a missing ID gives code 4, then
        // a blank ID gives code 2.
        if (token == null || token.trim().length() <= 0) {
            result = 5;
        } else if (videoId == null) {
            result = 4;
        } else if (videoId.trim().length() <= 0) {
            result = 2;
        } else {
            try {
                // The video ID is percent-encoded, so characters such as "/" or "?" cannot change
                // the path; the user ID is inserted as it is.
                url = Config.YOUTUBE_GET_VIDEO_URL + userId
                      + "/uploads/" + encodePathSegment(videoId);

                parser = new GetVideoInfoParser();

                request = new YouTubeRequest("GET", parser, url,
                                AuthenticationUtils.createHeaders(token));

                ActionUtil.doHttpRequest(request);

                // This point is reached only when doHttpRequest has not thrown, so the response
                // was 2xx and the result is 0.
                result = ActionUtil.resultFromHttpResponseCode(request.getResponseCode());

            } catch (ServiceException se) {

                Log.error("ServiceException catch during Get video info request: "
                      + se.getMessage());
                result = se.getResult();
            }

            if (result == 0) {

                // Parsing was successful
                content.setTitle(parser.getTitle());
                content.setDescription(parser.getDescription());
                content.setKeywords(parser.getKeywords());
                content.setId(videoId);

                if (parser.getCategory() != null) {
                    content.setCategory(parser.getCategory());
                }
                if (parser.getGeoRss() != null) {
                    content.setGeoRss(parser.getGeoRss());
                }
                if (parser.getLocation() != null) {
                    content.setLocation(parser.getLocation());
                }
                if (parser.getNoEmbed() != null) {
                    content.setNoEmbed(parser.getNoEmbed());
                }
                // Any non-null access value from the parser is reported as "private", whatever
                // that value is.
                if (parser.getAccess() != null) {
                    content.setAccess("private");
                }

                // Encode the result into an Attributes object
                outAttr = EntryCodec.encodeEntry(content);
            }
        }

        // Place the result in the outgoing data
        outAttr.set("result",
                    Result.toString(result),
                    0);

        // Set the content parts for the returned data
        contentActionData.setAttributes(outAttr);
    }

    /**
     * Percent-encodes a value for use as a single URL path segment.
     *
     * @param value the value to encode
     * @return the encoded value
     */
    private static String encodePathSegment(String value) {

        final String hex = "0123456789ABCDEF";
        byte[] bytes;
        try {
            // UTF-8 is used so that non-ASCII IDs encode as multibyte sequences, e.g. "é" becomes
            // "%C3%A9"; the platform default is used only if UTF-8 is unsupported.
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            bytes = value.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns signed bytes into the range 0 to 255, so the hex lookup
            // index stays between 0 and 15.
            int c = bytes[i] & 0xff;
            // Only RFC 3986 unreserved characters are kept as they are; everything else, including
            // spaces, is escaped, e.g. a space becomes "%20".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%');
                sb.append(hex.charAt(c >> 4));
                sb.append(hex.charAt(c & 0x0f));
            }
        }
        return sb.toString();
    }
}
