package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.service.http.EditAlbumRequest;
import com.sonyericsson.facebook.service.http.EditContentRequest;
import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.EditAlbumParser;
import com.sonyericsson.facebook.service.xml.EditContentParser;
import com.sonyericsson.facebook.utils.RMSAuth;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;

/**
 * Handler for Edit of an Album or Content Action.
 * 
 * <h3>Expected Input to the Action</h3>
 * <ul>
 * <li>Action</li>
 * <ul>
 * <li>Data #1
 * <ul>
 * <li>attr: "item:type", value: "album|content"</li>
 * <li>attr: "album:id", value: "ID of the Album to update" Required</li>
 * <li>attr: "album:title", value: "New Title for the Album" Required</li>
 * <li>attr: "album:description", value: "New Description for the Album" Optional</li>
 * <li>attr: "album:location", value: "New Location for the Album"</li>
 * ---- OR ----
 * <li>attr: "item:type", value: "(content)"</li>
 * <li>attr: "content:id", value: "ID of the Content to update" Required</li>
 * <li>attr: "content:description", value: "New Description for the Content" Required</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 * 
 * <h3>Expected Output from the Action</h3>
 * <ul>
 * <li>Action</li>
 * <ul>
 * <li>Data #1
 * <ul>
 * <li>attr: "result", value: "<result integer>"</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 */
public class UpdateActionHandler implements ActionHandler {

    /** Class-specific RMSAuth Instance. */
    private RMSAuth rmsAuth;

    /**
     * Handles the update of either album or content details.
     * 
     * @param action Update Action.
     * @param responseListener action response listener.
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();

        // The type is matched without regard to case, so "Album" and "CONTENT" are also accepted.
        String type = inAttr.get("item:type");
        if (type == null) {
            // A missing type gives result 4, while an unknown type gives 3.
            outAttr.set("result", Result.toString(4), 0);
            actionData.setAttributes(outAttr);

        } else {
            if (type.equalsIgnoreCase("album")) {
                // Handles the update of the album details on Facebook.
                handleUpdateAlbumRequest(action);

            } else if (type.equalsIgnoreCase("content")) {
                // Handles the update of Content on Facebook.
                handleUpdateContentRequest(action);

            } else {
                outAttr.set("result", Result.toString(3), 0);
                actionData.setAttributes(outAttr);

            }
        }
        // The helpers write their own output and never notify, so this single call covers all
        // branches.
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Updates the details of the Album defined by the albumId
     * 
     * @param updateAlbumAction Action containing the updated album details.
     */
    private void handleUpdateAlbumRequest(Action updateAlbumAction) {
        // Stays 12 only if no later step assigns a result.
        int result = 12;
        Attributes outAttr = new Attributes();

        String albumId = null;
        String albumTitle = null;
        String albumDescription = null;
        String albumLocation = null;
        String errorCode = "";
        EditAlbumRequest editAlbumReq;

        ActionData updateAlbumActionData = updateAlbumAction.getMainData();
        Attributes inAttr = updateAlbumActionData.getAttributes();

        albumId = inAttr.get("album:id");
        albumTitle = inAttr.get("album:title");
        albumDescription = inAttr.get("album:description");
        albumLocation = inAttr.get("album:location");

        // A missing description is sent as an empty string, while a missing location is passed on
        // as null.
        if (albumDescription == null) {
            albumDescription = "";
        }

        try {
            rmsAuth = RMSAuth.getRMSAuth();

            // Checking the error conditions before performing edit.
            if (rmsAuth.getSessionKey() == null || rmsAuth.getSessionKey().trim().length() == 0
                    || rmsAuth.getSecret() == null || rmsAuth.getSecret().trim().length() == 0) {
                Log.error(this, "No Session Key found in database. Not authorized to edit albums.");
                throw new ServiceException(5);
            } else if (albumTitle == null || albumId == null) {
                // A missing field gives 4 and a blank one gives 2.
                throw new ServiceException(4);
            } else if (albumTitle.trim().length() == 0 || albumId.trim().length() == 0) {
                throw new ServiceException(2);
            } else if (ServiceUtils.isProfilePictures(albumId, rmsAuth.getSessionKey(),
                    rmsAuth.getSecret())) {
                // The profile pictures album may not be edited, and the check makes a network call
                // before the edit.
                throw new ServiceException(3);

            } else {
                // The parser to be used for the xml response from facebook.
                EditAlbumParser parser = new EditAlbumParser();

                // The request object.
                editAlbumReq = new EditAlbumRequest(parser, rmsAuth, albumId, albumTitle,
                        albumDescription, albumLocation);
                // If the server returns no error code, this transport result is the final result.
                result = FacebookHttpUtil.doRequest(editAlbumReq);

                // error code from the response.
                errorCode = parser.getErrorCode();

                // If error code is present we map it to service error code.
                if (errorCode != null && !errorCode.trim().equalsIgnoreCase("")) {
                    // Unlike the content path, a null error code is allowed here.
                    throw new ServiceException(FacebookErrors.getWebAlbumErrorCode(errorCode));
                }
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Edit Album Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        outAttr.set("result", Result.toString(result), 0);
        updateAlbumActionData.setAttributes(outAttr);

    }

    /**
     * Updates the content on Facebook.
     * 
     * @param updateContentAction Action containing the description for the content.
     */
    private void handleUpdateContentRequest(Action updateContentAction) {
        int result = 12;
        ActionData mainData = updateContentAction.getMainData();
        Attributes inAttr = mainData.getAttributes();
        Attributes outAttr = new Attributes();
        String sessionKey = null;
        String secret = null;
        String pid = null;
        String caption = null;

        pid = inAttr.get("content:id");
        caption = inAttr.get("content:description");

        try {

            rmsAuth = RMSAuth.getRMSAuth();
            sessionKey = rmsAuth.getSessionKey();
            secret = rmsAuth.getSecret();
            // error checking conditions before calling the request for editing content.
            if (sessionKey == null || secret == null || sessionKey.trim().length() <= 0
                    || secret.trim().length() <= 0) {
                Log.error("Invalid autorization parameters");
                throw new ServiceException(5);
            } else if (pid == null || caption == null) {
                throw new ServiceException(4);
            } else if (pid.trim().length() <= 0) {
                throw new ServiceException(2);
            } else {
                // the parser that will be used for the XML response from facebook.
                EditContentParser editContParser = new EditContentParser();

                // The request object used to edit the info on facebook.
                EditContentRequest editContReq = new EditContentRequest(editContParser, sessionKey,
                        secret, pid, caption);
                result = FacebookHttpUtil.doRequest(editContReq);
                String errorCode = editContParser.getErrorCode();
                // Unlike the album path, a null error code is not checked for here.
                if (!errorCode.trim().equalsIgnoreCase("")) {
                    result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                }
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Update Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        outAttr.set("result", Result.toString(result), 0);
        mainData.setAttributes(outAttr);
    }

}
