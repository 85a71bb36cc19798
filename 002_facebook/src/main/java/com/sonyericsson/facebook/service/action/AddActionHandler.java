/*
 * Serves the add action by reading the item:type attribute and dispatching to either album
 * creation or comment posting on Facebook. Each branch reads its inputs from the action's main
 * data and validates them. It then fetches the stored session key and secret and runs an HTTP
 * request whose response is filled into a paired parser. Finally it replaces the main data's
 * attributes with a result code, plus the album fields when an album is created. The rmsAuth field
 * is set in handleAction before either branch runs, and the listener is notified once, after the
 * branch returns or a dispatch error is caught.
 */
package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.service.http.AddAlbumRequest;
import com.sonyericsson.facebook.service.http.AddCommentRequest;
import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.xml.AddAlbumParser;
import com.sonyericsson.facebook.service.xml.AddCommentParser;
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
 * The Add Action Handler
 */
public class AddActionHandler implements ActionHandler {
    /** The RMS Authentication Store */
    private RMSAuth rmsAuth;

    /**
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     *      com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // This outAttr, with the echoed item:type, is applied only if dispatch throws. On a
        // successful dispatch the branch has already replaced the attributes itself, so this
        // object is discarded.
        int result = 12;
        Attributes outAttr = new Attributes();
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        String type = inAttr.get("item:type");
        outAttr.set("item:type", type);
        try {
            // Fetched before dispatch because both branches read the session key and secret
            // through this field.
            rmsAuth = RMSAuth.getRMSAuth();
            // A missing type gives result 4 and an unrecognised type gives 3. Matching ignores
            // case, so "Album" and "COMMENT" also dispatch.
            if (type == null) {
                throw new ServiceException(4);
            } else if (type.equalsIgnoreCase("album")) {
                handleAddAlbumRequest(action);
            } else if (type.equalsIgnoreCase("comment")) {
                handleAddCommentRequest(action);
            } else {
                throw new ServiceException(3);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Add Action Handler: " + se.getMessage());
            result = se.getResult();
            outAttr.set("result",
                    Result.toString(result),
                    0);
            // Replacing the attributes here happens only on a dispatch failure; the branches set
            // their own attributes on every other path.
            actionData.setAttributes(outAttr);
        }
        // Tell WebAlbum that we are done.
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Function to handle Add Album request.
     * 
     * @param addAlbumAction the Add Album Action to process
     */
    private void handleAddAlbumRequest(Action addAlbumAction) {
        int result = 12;
        String errorCode = "";
        Attributes outAttr = new Attributes();
        ActionData addAlbumActionData = addAlbumAction.getMainData();
        Attributes inAttr = addAlbumActionData.getAttributes();
        String albumTitle = inAttr.get("album:title");
        // Description and location may be null and are passed on unchecked; only the title is
        // validated.
        String albumDescription = inAttr.get("album:description");
        String albumLocation = inAttr.get("album:location");
        try {
            // A null title gives result 4, and a blank title gives 2. For example, "   " trims to
            // length 0 and is rejected before any network call.
            if (albumTitle == null) {
                throw new ServiceException(4);
            } else if (albumTitle.trim().length() == 0) {
                throw new ServiceException(2);
            } else {
                String sessionKey = rmsAuth.getSessionKey();
                String secret = rmsAuth.getSecret();
                // Both credentials must be non-null and non-blank. Otherwise result 5 is reported
                // and no request is made.
                if (sessionKey != null && secret != null && sessionKey.trim().length() > 0
                        && secret.trim().length() > 0) {
                    /* Prepare Parser for parsing the Add Album Response */
                    AddAlbumParser addAlbumParser = new AddAlbumParser();
                    AddAlbumRequest addAlbumRequest = new AddAlbumRequest(addAlbumParser,
                            sessionKey, secret, albumTitle, albumDescription, albumLocation);
                    // The parser is filled while the request runs, so its error code and album
                    // fields are read only after doRequest returns.
                    result = FacebookHttpUtil.doRequest(addAlbumRequest);
                    errorCode = addAlbumParser.getErrorCode();
                    // A transport result of 0 can still carry a service error in the response
                    // body. A non-empty error code is mapped to a WebAlbum result, and only when
                    // both checks pass are the album fields copied.
                    if ((result == 0) && !errorCode.trim().equalsIgnoreCase("")) {
                        result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                    } else if (result == 0) {
                        // The values echoed back come from the service's response, not from the
                        // submitted inputs, so the caller receives the service's id, title,
                        // access, timestamp and link.
                        outAttr.set("album:id", addAlbumParser.getAid(),
                                2);
                        outAttr.set("album:title", addAlbumParser.getTitle(),
                                3);
                        outAttr.set("album:description", addAlbumParser
                                .getDescription(), 4);
                        outAttr
                                .set("album:access", addAlbumParser.getAccess(),
                                        5);
                        outAttr.set("album:timestamp", addAlbumParser
                                .getTimestamp(), 6);
                        outAttr
                                .set("album:webpage-url", addAlbumParser.getLink(),
                                        7);
                    }
                } else {
                    throw new ServiceException(5);
                }
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Add Album Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        // The result is written on every path, including failures, and the main data's attributes
        // are replaced. After this the input attributes are no longer what the action holds.
        outAttr.set("result", Result.toString(result), 0);
        addAlbumActionData.setAttributes(outAttr);
    }

    /**
     * Function to handle Add Comment request.
     * 
     * @param addCommentAction the Add Comment Action to process
     */
    private void handleAddCommentRequest(Action addCommentAction) {
        int result = 12;
        String errorCode = "";
        Attributes outAttr = new Attributes();
        ActionData addCommentActionData = addCommentAction.getMainData();
        Attributes inAttr = addCommentActionData.getAttributes();
        String photoId = inAttr.get("content:id");
        String commentText = inAttr.get("comment:text");
        try {
            // Both the photo id and the text are required. A null in either gives result 4, and a
            // blank value in either gives 2.
            if (photoId == null || commentText == null) {
                throw new ServiceException(4);
            } else if (photoId.trim().length() == 0 || commentText.trim().length() == 0) {
                throw new ServiceException(2);
            } else {
                String sessionKey = rmsAuth.getSessionKey();
                String secret = rmsAuth.getSecret();
                if (sessionKey != null && secret != null && sessionKey.trim().length() > 0
                        && secret.trim().length() > 0) {
                    /* Prepare Parser for parsing the Add Comment Response */
                    AddCommentParser addCommentParser = new AddCommentParser();
                    AddCommentRequest addCommentRequest = new AddCommentRequest(addCommentParser,
                            sessionKey, secret, photoId, commentText);
                    result = FacebookHttpUtil.doRequest(addCommentRequest);
                    errorCode = addCommentParser.getErrorCode();
                    // Error mapping is the same as for albums. On success only the result is
                    // returned, with no comment fields.
                    if ((result == 0) && !errorCode.trim().equalsIgnoreCase("")) {
                        result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                    }
                } else {
                    throw new ServiceException(5);
                }
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Add Comment Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        // As with albums, the action's attributes end up holding just the result code.
        outAttr.set("result", Result.toString(result), 0);
        addCommentActionData.setAttributes(outAttr);
    }
}
