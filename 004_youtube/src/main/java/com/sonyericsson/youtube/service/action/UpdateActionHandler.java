/*
 * Carries out an update action for video content by checking the item type, reading the stored
 * token and login, fetching the video's current entry with an authenticated GET, and then sending
 * an update request built from the current entry and the new attribute values. Failures along the
 * way become numeric result codes, not thrown exceptions. Each handled path ends by replacing the
 * main data's attributes with a fresh set holding only the "result" attribute. The response
 * listener is notified once, after whichever branch ran.
 */
package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.service.http.AuthenticationUtils;
import com.sonyericsson.youtube.service.http.UpdateContentRequest;
import com.sonyericsson.youtube.service.http.YouTubeRequest;
import com.sonyericsson.youtube.service.xml.GetVideoInfoParser;
import com.sonyericsson.youtube.utils.RMSStorage;

/**
 * UpdateActionHandler.
 */
public class UpdateActionHandler implements ActionHandler {

    /**
     * The path segment between the user id and the video id in the content URL.
     */
    private static final String EDIT_CONTENT_UPLOADS = "/uploads/";

    /**
     * Constructor.
     */
    public UpdateActionHandler() {
    }

    /**
     * Method to handle a action to update content attributes on YouTube.
     *
     * @param action the Action to handle.
     * @param responseListener the listener that will be notified about the action handling
     */
    public void handleAction(Action action,
            ActionResponseListener responseListener) {
        // Get the attribute data to work with.
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();
        // The type test ignores case, so "Content" or "CONTENT" also takes the update path. A
        // missing type yields code 4, and any other type yields code 3.
        String type = inAttr.get("item:type");
        if (type == null) {
            // Attribute item-type have to be supplied.
            outAttr.set("result", Result.toString(4),
                    0);
            actionData.setAttributes(outAttr);
        } else if (type.equalsIgnoreCase("content")) {
            // This path writes its own result attributes, so this method sets none for it.
            handleUpdateContentRequest(action);
        } else {
            // Only content type is supported.
            outAttr.set("result", Result.toString(3),
                    0);
            actionData.setAttributes(outAttr);
        }

        // Notify the action complete
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Method to handle a action to update content attributes on YouTube.
     *
     * @param updateContentAction the action for the request.
     */
    private void handleUpdateContentRequest(Action updateContentAction) {
        int result = 12;
        YouTubeContent originalContent = new YouTubeContent();
        YouTubeContent updatedContent = new YouTubeContent();
        ActionData mainData = updateContentAction.getMainData();
        Attributes inAttr = mainData.getAttributes();
        Attributes outAttr = new Attributes();
        RMSStorage rmsStorage = null;
        String token = null;
        String userId = null;
        String url = null;
        try {
            // If storage cannot be obtained, the method returns at once. Without that early
            // return, the later token and login reads would dereference a null storage.
            rmsStorage = RMSStorage.getRMSStorage();
        } catch (ServiceException se) {
            Log.error(this, new StringBuffer("ServiceException performing get action handler: ").
                    append(se.getMessage()).toString());
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0);
            mainData.setAttributes(outAttr);
            return;
        }
        token = rmsStorage.getToken();

        // New values are copied straight from the input attributes, so an absent attribute is
        // passed on as null.
        updatedContent.setAccess(inAttr.get("content:access"));
        updatedContent.setDescription(inAttr
                .get("content:description"));
        updatedContent
                .setKeywords(inAttr.get("content:keywords"));
        updatedContent.setTitle(inAttr.get("content:title"));
        userId = rmsStorage.getLogin();
        String videoId = inAttr.get("content:id");

        // Checks run in order: a null id gives code 4, a blank id such as "  " gives code 2, and a
        // blank login gives code 5.
        try {
            // throws exception if videoId is null or contains only white spaces
            if (videoId == null) {
                Log.error("VideoId in Update Action Handler is null");
                throw new ServiceException(4);
            } else if (videoId.trim().length() <= 0) {
                Log.error("Error retrieving videoId in Update Action Handler");
                throw new ServiceException(2);
            }

            // Authentication problem
            if (userId != null && userId.trim().length() <= 0) {
                Log.error("Error retrieving userId in Update Action Handler");
                throw new ServiceException(5);
            }

            // For login "user1" and video id "abc", the URL is the configured base followed by
            // "user1/uploads/abc".
            url = new StringBuffer(Config.YOUTUBE_GET_VIDEO_URL).append(userId)
                    .append(EDIT_CONTENT_UPLOADS).append(videoId).toString();
            GetVideoInfoParser getVideoInfoParser = new GetVideoInfoParser();
            YouTubeRequest youTubeRequest = new YouTubeRequest(
                    "GET", getVideoInfoParser, url,
                    AuthenticationUtils.createHeaders(token));
            ActionUtil.doHttpRequest(youTubeRequest);
            // The HTTP status is mapped to a result code, and only code 0 lets the update go
            // ahead.
            result = ActionUtil.resultFromHttpResponseCode(youTubeRequest
                    .getResponseCode());
            originalContent = getVideoInfoParser.getContent();

        } catch (ServiceException se) {
            Log.error(new StringBuffer("ServiceException in Update Action Handler: ").append(se.getMessage()).toString());
            result = se.getResult();
        }

        // content must be non null
        if (originalContent != null && result == 0) {
            // Both entries get the same id so that the update request addresses the video that was
            // fetched.
            originalContent.setId(videoId);
            updatedContent.setId(videoId);
            UpdateContentRequest editContReq = new UpdateContentRequest(
                    originalContent, updatedContent, AuthenticationUtils
                            .createHeaders(token));
            // The update's own result replaces the GET result and becomes the reported outcome.
            result = editContReq.doRequest();
        } else if (originalContent == null && result == 0) {
            Log.error("Error in Update Action Handler: content is null");
            result = 9;
        }

        // The input attributes are dropped from the main data, and only the result code is handed
        // back to the caller.
        outAttr.set("result", Result.toString(result), 0);
        mainData.setAttributes(outAttr);
    }
}
