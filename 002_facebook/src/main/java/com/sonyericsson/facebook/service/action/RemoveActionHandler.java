package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.http.RemoveRequest;
import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.RemoveParser;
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
 * Class responsible for managing the remove action. The remove
 * action should remove an album or a photo from a facebook account
 * accessed through authentication parameters previously stored
 * into a RMS Store
 */
public class RemoveActionHandler implements ActionHandler {

    /** The RMSAuth */
    private RMSAuth rmsAuth;

    /** XML response paths */
    private static final String REMOVE_ALBUM_RESPONSE_PATH = "/photos_deleteAlbum_response";
    /**
     * Each parser is built with the response path that matches its delete call.
     */
    private static final String REMOVE_CONTENT_RESPONSE_PATH = "/photos_deletePhoto_response";

    /** Constructor */
    public RemoveActionHandler() {
    }

    /**
     *
     * @see ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(final Action action,
            final ActionResponseListener responseListener) {
        int result = 12;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        String type = inAttr.get("item:type");
        // Only used when dispatch throws; the sub-handlers set their own result attributes
        // otherwise.
        Attributes outAttr = new Attributes();

        try {
            // Loaded here because both remove paths read the credentials from this field.
            rmsAuth = RMSAuth.getRMSAuth();
            if (type == null) {
                // A missing type gives 4; an unknown type, including "comment", gives 3.
                throw new ServiceException(4);
            } else if (type.equalsIgnoreCase("album")) {
                handleRemoveAlbumRequest(action);
            } else if (type.equalsIgnoreCase("content")) {
                handleRemoveContentRequest(action);
            } else {
                throw new ServiceException(3);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Remove action handler: "
                    + se.getMessage());
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0);
            actionData.setAttributes(outAttr);
        }
        // Called on every path, after the main data holds its result.
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Method responsible for the remove album operation
     * @param action - The action that should be performed
     */
    private void handleRemoveAlbumRequest(final Action action) {
        int result = 12;
        ActionData mainData = action.getMainData();
        Attributes outAttr = new Attributes();

        // Get request auth parameters
        String albumId = mainData.getAttributes().get("album:id");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();

        // Prepare arguments
        try {
            // First check if the retrieved authentication parameters are null
            // or just 0 length
            if (sessionKey == null
                    || secret == null
                    || sessionKey.trim().length() <= 0
                    || secret.trim().length() <= 0) {
                Log.error("Invalid autorization parameters");
                // Credentials are checked first, then the album id: null gives 4, blank gives 2.
                throw new ServiceException(5);
            } else if (albumId == null) {
                throw new ServiceException(4);
            } else if (albumId.trim().length() <= 0) {
                throw new ServiceException(2);
            }

            /**
             * If the specified albumId is for the profile picture album
             * the operation is not supported
             */
            if (ServiceUtils.isProfilePictures(albumId,
                    rmsAuth.getSessionKey(),
                    rmsAuth.getSecret())) {
                // The profile picture album cannot be removed; this check runs before any delete
                // request is sent and reports 3.
                throw new ServiceException(3);
            }

            // Everything is set up to go the request
            // Prepare the http request
            RemoveParser removeAlbumParser = new RemoveParser(REMOVE_ALBUM_RESPONSE_PATH);
            RemoveRequest removeAlbumReq = new RemoveRequest(removeAlbumParser,
                    sessionKey, secret, albumId, null);

            // Do request
            result = FacebookHttpUtil.doRequest(removeAlbumReq);

            String errorCode = removeAlbumParser.getErrorCode();

            // Unlike the list paths, an error code overrides the result even when doRequest did
            // not return 0.
            if (!(errorCode.trim().equalsIgnoreCase(""))) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Remove Album Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        outAttr.set("result", Result.toString(result), 0);
        mainData.setAttributes(outAttr);
    }

    /**
     * Method responsible for the remove photo operation
     * @param action - The action that should be performed
     */
    private void handleRemoveContentRequest(final Action action) {
        int result = 12;
        ActionData mainData = action.getMainData();
        Attributes outAttr = new Attributes();

        // Get request auth parameters        
        String pid = mainData.getAttributes().get("content:id");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();

        // Prepare arguments
        try {
            // First check if the retrieved authentication parameters are null
            // or just 0 length
            if (sessionKey == null
                    || secret == null
                    || sessionKey.trim().length() <= 0
                    || secret.trim().length() <= 0) {
                Log.error("Invalid autorization parameters");
                throw new ServiceException(5);
            } else if (pid == null) {
                throw new ServiceException(4);
            } else if (pid.trim().length() <= 0) {
                throw new ServiceException(2);
            }

            // Everything is set up to go the request
            // Prepare the http request
            RemoveParser removeContentParser = new RemoveParser(REMOVE_CONTENT_RESPONSE_PATH);
            RemoveRequest removeContentReq = new RemoveRequest(
                    removeContentParser, sessionKey, secret, null, pid);

            // Do request
            result = FacebookHttpUtil.doRequest(removeContentReq);

            String errorCode = removeContentParser.getErrorCode();

            if (!(errorCode.trim().equalsIgnoreCase(""))) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            } else if((removeContentParser.getReturnMessage()).
                    equalsIgnoreCase("0")) {
                Log.error("Invalid content id, it does not correspond to any photo");
                result = 2;
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Remove Content Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        outAttr.set("result", Result.toString(result), 0);
        mainData.setAttributes(outAttr);
    }
}
