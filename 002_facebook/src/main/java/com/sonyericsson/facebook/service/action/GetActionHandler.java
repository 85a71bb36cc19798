/*
 * Answers a web-album get action by fetching either one album or one photo for the signed-in user
 * and writing the encoded entry into the action's main data. handleAction reads the item type,
 * loads the shared RMSAuth into a field, and sends the action to the album or content handler.
 * Those handlers read the session key and secret from that field, send a list request through
 * FacebookHttpUtil, and encode the first parsed entry. Every path ends with a result attribute,
 * and the listener is notified after the attributes are stored.
 */
package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.model.FacebookAlbum;
import com.sonyericsson.facebook.model.FacebookContent;
import com.sonyericsson.facebook.service.config.Config;
import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.http.ListAlbumRequest;
import com.sonyericsson.facebook.service.http.ListContentRequest;
import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.ListAlbumParser;
import com.sonyericsson.facebook.service.xml.ListContentParser;
import com.sonyericsson.facebook.utils.RMSAuth;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.EntryList;
import com.sonyericsson.webalbum.model.ImageResource;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.MimeUtil;

/**
 * Handles the get action request.
 */

public class GetActionHandler implements ActionHandler {

    /** Contains the clients authorization data */
    private RMSAuth rmsAuth;

    /**
     * Handles a action.
     * 
     * @param action
     *            the action to be handled.
     * @param responseListener
     *            the action response listener
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        int result = 12;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        // The type is compared with equalsIgnoreCase, so "Album" or "CONTENT" is handled the same
        // as the lower-case forms.
        String type = inAttr.get("item:type");
        Attributes outAttr = new Attributes();
        try {
            // The field must be set before dispatch, because both private handlers read the
            // session key and secret from rmsAuth and would hit a null field if called first.
            rmsAuth = RMSAuth.getRMSAuth();
            // A missing type gives code 4 and an unknown type gives code 3. Both are caught below
            // and sent back with only the result attribute.
            if (type == null) {
                throw new ServiceException(4);
            } else if (type.equalsIgnoreCase("album")) {
                handleGetAlbumRequest(action);
            } else if (type.equalsIgnoreCase("content")) {
                handleGetContentRequest(action);
            } else {
                throw new ServiceException(3);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Get Action Handler: "
                    + se.getMessage());
            // This catch replaces the attributes only on failure. On the normal path the chosen
            // handler has already stored its own attributes on the same ActionData.
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0);
            actionData.setAttributes(outAttr);
        }
        // The listener is called on both the success and the error path, always after the
        // attributes have been set.
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Handles a get content request
     * 
     * @param getContentAction
     *            get content action to be parsed
     */
    private void handleGetContentRequest(Action getContentAction) {
        int result = 12;
        Attributes outAttr = new Attributes();
        EntryList contentList = null;
        ActionData getContentActionData = getContentAction.getMainData();
        Attributes inAttr = getContentActionData.getAttributes();
        String contentId = inAttr.get("content:id");
        String isRefreshForced = inAttr.get("get:force-refresh");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();
        try {
            // A key or secret that is null or only whitespace counts as missing. For example, "  "
            // trims to length 0 and gives code 5. This check runs before the content id is looked
            // at.
            if ((sessionKey == null) || (sessionKey.trim().length() <= 0) || (secret == null)
                    || (secret.trim().length() <= 0)) {
                Log.error("Invalid autorization parameters");
                throw new ServiceException(5);
            }

            // A null id gives code 4, while an id that is empty after trimming gives code 2.
            if (contentId == null) {
                Log.error("contentId is missing");
                throw new ServiceException(4);
            } else if (contentId.trim().length() <= 0) {
                Log.error("contentId is invalid");
                throw new ServiceException(2);
            }
            ListContentParser listContentParser = new ListContentParser();
            ListContentRequest getContentReq = new ListContentRequest(listContentParser, sessionKey, secret, null, contentId);
            // "true".equalsIgnoreCase(null) is false, so an absent flag means no forced refresh,
            // while "TRUE" or "true" forces one.
            result = FacebookHttpUtil.doRequest(getContentReq, "true"
                    .equalsIgnoreCase(isRefreshForced));
            contentList = listContentParser.getEntries();
            String errorCode = listContentParser.getErrorCode();
            // With a zero transport result and a non-blank parser error code, the mapped
            // FacebookErrors code becomes the result and outAttr stays empty. A nonzero transport
            // result is likewise sent back unchanged, with no entry data.
            if ((result == 0) && !errorCode.trim().equalsIgnoreCase("")) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            } else if (result == 0) {
                if (contentList == null) {
                    Log.trace(this, "Returned null content list.");
                    throw new ServiceException(9);
                }
                Log.trace(this, "Getting parsed entries.");
                // Only the first parsed entry is used, and any further entries in the list are
                // ignored.
                Entry entry = contentList.getEntry(0);
                if (entry == null) {
                    Log.trace(this, "Returned null content entry.");
                    throw new ServiceException(9);
                }
                // The cast relies on ListContentParser producing FacebookContent entries.
                FacebookContent contentEntry = (FacebookContent) entry;
                ImageResource image = null;
                String imageUrl = contentEntry.getSrcBig();
                // The large image is attached as the "content" resource only when its URL is
                // non-empty. Its MIME type is derived from the URL and its size is bounded by the
                // configured photo maximum.
                if ((imageUrl != null) && (imageUrl.length() > 0)) {
                    image = new ImageResource("content", imageUrl, MimeUtil
                            .getContentTypeFromUrl(imageUrl), Config.FACEBOOK_PHOTO_MAX_SIZE,
                            Config.FACEBOOK_PHOTO_MAX_SIZE);
                    contentEntry.addResource(image);
                }
                ImageResource thumbImg = null;
                String thumbUrl = contentEntry.getSrcSmall();
                // The small image becomes the "thumbnail" resource under the same non-empty rule,
                // using the thumbnail size limit.
                if ((thumbUrl != null) && (thumbUrl.length() > 0)) {
                    thumbImg = new ImageResource("thumbnail", thumbUrl, MimeUtil
                            .getContentTypeFromUrl(thumbUrl), Config.FACEBOOK_THUMBNAIL_MAX_SIZE,
                            Config.FACEBOOK_THUMBNAIL_MAX_SIZE);
                    contentEntry.addResource(thumbImg);
                }
                // The encoded entry replaces the empty attribute set, and the result is then added
                // to these attributes below.
                outAttr = EntryCodec.encodeEntry(contentEntry);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Get Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        // The result is set on every path through this method, so the caller always receives a
        // result even when no entry was encoded.
        outAttr.set("result", Result.toString(result), 0);
        getContentActionData.setAttributes(outAttr);
    }

    /**
     * Handles a get album request
     * 
     * @param getAlbumAction
     *            get album action to be parsed
     */
    private void handleGetAlbumRequest(Action getAlbumAction) {
        int result = 12;
        Attributes outAttr = new Attributes();
        EntryList album = null;
        ActionData getAlbumActionData = getAlbumAction.getMainData();
        Attributes inAttr = getAlbumActionData.getAttributes();
        String aids = inAttr.get("album:id");
        String isRefreshForced = inAttr.get("get:force-refresh");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();
        try {
            // The credential and id checks mirror the content handler: blank credentials give 5, a
            // missing id gives 4 and a blank id gives 2.
            if ((sessionKey == null) || (sessionKey.trim().length() <= 0) || (secret == null)
                    || (secret.trim().length() <= 0)) {
                Log.error("Invalid autorization parameters");
                throw new ServiceException(5);
            }
            if (aids == null) {
                Log.error("Aids is missing");
                throw new ServiceException(4);
            } else if (aids.trim().length() <= 0) {
                Log.error("Aids is invalid");
                throw new ServiceException(2);
            }
            ListAlbumParser getAlbumParser = new ListAlbumParser();
            ListAlbumRequest getAlbumReq = new ListAlbumRequest(getAlbumParser, sessionKey, secret,
                    aids);
            result = FacebookHttpUtil.doRequest(getAlbumReq, "true"
                    .equalsIgnoreCase(isRefreshForced));
            album = getAlbumParser.getEntries();
            String errorCode = getAlbumParser.getErrorCode();
            // Error handling follows the content handler: a parser error code on a zero transport
            // result is mapped, and otherwise a nonzero result is returned as is.
            if ((result == 0) && !errorCode.trim().equalsIgnoreCase("")) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            } else if (result == 0) {
                if (album == null) {
                    Log.trace(this, "Returned null album list.");
                    throw new ServiceException(9);
                }
                Log.trace(this, "Getting parsed entries.");
                Entry entry = album.getEntry(0);
                if (entry == null) {
                    Log.trace(this, "Returned null album entry.");
                    throw new ServiceException(9);
                }
                // The cast relies on ListAlbumParser producing FacebookAlbum entries, and again
                // only the first entry is used.
                FacebookAlbum albumEntry = (FacebookAlbum) entry;
                // A profile-pictures album has its title replaced before encoding by one chosen
                // from the user's locale stored in rmsAuth.
                if (ServiceUtils.isProfilePictures(albumEntry)) {
                    albumEntry.setTitle(ServiceUtils
                            .mapProfilePictureTitle(rmsAuth.getLocale()));
                }
                outAttr = EntryCodec.encodeEntry(albumEntry);
                Log.trace(this, "Ended parsing album entry with result: " + result + ".");
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Get Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        // The result is set with index 0 here as in the content handler, alongside the encoded
        // album attributes or alone on failure.
        outAttr.set("result", Result.toString(result), 0);
        getAlbumActionData.setAttributes(outAttr);
    }

}
