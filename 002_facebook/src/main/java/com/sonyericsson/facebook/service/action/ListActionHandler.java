package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.model.FacebookAlbum;
import com.sonyericsson.facebook.model.FacebookComment;
import com.sonyericsson.facebook.model.FacebookContent;
import com.sonyericsson.facebook.service.config.Config;
import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.http.ListAlbumRequest;
import com.sonyericsson.facebook.service.http.ListCommentRequest;
import com.sonyericsson.facebook.service.http.ListContentRequest;
import com.sonyericsson.facebook.service.http.UserInfoRequest;
import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.ListAlbumParser;
import com.sonyericsson.facebook.service.xml.ListCommentParser;
import com.sonyericsson.facebook.service.xml.ListContentParser;
import com.sonyericsson.facebook.service.xml.UserInfoParser;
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

import java.util.Vector;

/**
 * Class responsible for managing the List Action. The list action
 * will contain a list of Albums, Content of some Album or Comments
 * of some Content depending on what was asked, and between startIndex and
 * endIndex returned
 * @parameter albumId optional parameter, depending on if the action
 * refers to the list of albums or to the list of the photo content
 * for one album
 * @parameter startIndex first item to be returned, 0 is the start of
 * distribution
 * @parameter endIndex last item to be returned
 * @parameter forceRefresh if set to true, indicates that the operation
 * will perform the request to the facebook server, and not use the data
 * from the service cache.
 */
public class ListActionHandler implements ActionHandler {

    /** The RMSAuth */
    private RMSAuth rmsAuth;

    /**
     *
     * @see ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(final Action action,
            final ActionResponseListener responseListener) {
        // Stays 12 unless a ServiceException replaces it; the sub-handlers write their own
        // "result", so this value is only written back on the error path below.
        int result = 12;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        // The type is echoed into outAttr, but outAttr only replaces the main data's attributes
        // when dispatch itself throws.
        String type = inAttr.get("item:type");
        Attributes outAttr = new Attributes();
        outAttr.set("item:type", type);
        try {
            // Fetched on every action because the sub-handlers read session key, secret and locale
            // from this field, not from the action.
            rmsAuth = RMSAuth.getRMSAuth();
            if (type == null) {
                // A missing type and an unknown type give different codes: 4 here, 3 below.
                throw new ServiceException(4);
            } else if (type.equalsIgnoreCase("album")) {
                handleListAlbumRequest(action);
            } else if (type.equalsIgnoreCase("content")) {
                handleListContentRequest(action);
            } else if (type.equalsIgnoreCase("comment")) {
                handleListCommentRequest(action);
            } else {
                throw new ServiceException(3);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List action handler: "
                    + se.getMessage());
            // Only exceptions thrown before or during dispatch land here; each sub-handler catches
            // its own ServiceException and stores the result itself.
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0);
            actionData.setAttributes(outAttr);
        }
        // The listener is notified on every path, success or failure, once the main data holds its
        // final attributes.
        responseListener.actionCompleteNotify(action);
    }

    /**
     * 
     * Perform a call to the service and generate a response with the
     * entries returned from server
     * @param listAlbumAction
     *            The requested action.
     */
    private void handleListAlbumRequest(final Action listAlbumAction) {

        // 12 is the result if nothing overwrites it; listContentResult is only used for the
        // cover-thumbnail request.
        int result = 12;
        int listContentResult = 12;        
        EntryList albumList = null;
        Attributes outAttr = new Attributes();
        Attributes partOutAttr = null;
        int startIndex = 0;
        // With no range given, the whole list is walked until getEntry returns null, so MAX_VALUE
        // acts as "to the end".
        int endIndex = Integer.MAX_VALUE;

        // Get data and attributes from action
        ActionData listAlbumActionData = listAlbumAction.getMainData();
        Attributes inAttr = listAlbumActionData.getAttributes();

        // Get request parameters
        String isRefreshForced = inAttr.get("list:force-refresh");
        String startIndexStr = inAttr.get("list:start-entry");
        String endIndexStr = inAttr.get("list:end-entry");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();

        // Prepare arguments
        try {
            // Check authorization parameters before going any further
            if (sessionKey == null
                    || sessionKey.trim().length() <= 0
                    || secret == null
                    || secret.trim().length() <= 0) {
                Log.error("Invalid autorization parameters");
                throw new ServiceException(5);
            }

            // Both bounds must be present to take effect; if only one is sent, both are ignored
            // and the full range is used.
            if (startIndexStr != null && endIndexStr != null) {
                try {
                    startIndex = Integer.parseInt(startIndexStr);
                    endIndex = Integer.parseInt(endIndexStr);
                } catch (NumberFormatException nfEx) {
                    Log.error("Error trying to parse startIndex and EndIndex: "
                            + nfEx.getMessage());
                    throw new ServiceException(2);
                }
            }

            // Reject an empty or inverted range
            if (endIndex <= startIndex) {
                // endIndex is exclusive, so start 3 and end 3 asks for nothing and is rejected
                // with the same code as an unparsable bound.
                throw new ServiceException(2);
            }

            // Prepare the http request
            ListAlbumParser listAlbumParser = new ListAlbumParser();
            ListAlbumRequest listAlbumReq = new ListAlbumRequest(
                    listAlbumParser, sessionKey, secret, null);

            // Do request
            result = FacebookHttpUtil.doRequest(listAlbumReq,
                    "true".equalsIgnoreCase(isRefreshForced));

            // Read before the error check because both branches below may need it; it can be null,
            // which is only checked on the success branch.
            albumList = listAlbumParser.getEntries();

            String errorCode = listAlbumParser.getErrorCode();

            // An HTTP success can still carry a Facebook error in the body; a non-empty error code
            // overrides result 0. A non-zero result from doRequest is kept as it is and no entries
            // are added.
            if (result == 0 && !(errorCode.trim().equalsIgnoreCase(""))) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            } else if (result == 0) {
                // The pids vector from the first request is needed in order to
                // request
                // the content data
                Vector pidsVector = listAlbumParser
                        .getPidsVector();

                // Retrieve the set of pids thumbnails url
                ListContentParser listContentParser = new ListContentParser();
                // The second request is skipped when every pid is null or "0"; the parser stays
                // empty and albums then get no cover image.
                if (isValidPidsVector(pidsVector)) {
                    String pidList = "";
                    for (int i = 0; i < pidsVector.size(); i++) {
                        // Every pid is followed by a comma, so the list ends with a trailing
                        // comma, e.g. "11,22,".
                        pidList = pidList.concat(pidsVector.elementAt(i) + ",");
                    }

                    ListContentRequest listContentReq = new ListContentRequest(
                            listContentParser, sessionKey, secret, null, pidList);
                    listContentResult = FacebookHttpUtil.doRequest(listContentReq,
                            "true".equalsIgnoreCase(isRefreshForced));
                    
                    String listContentErrorCode = listContentParser.getErrorCode();
                    // Unlike the album error above, a content error is thrown, so the catch sets
                    // result and no entry-count or range attributes are written.
                    if (listContentResult == 0 && !(listContentErrorCode.trim().equalsIgnoreCase(""))) {
                        listContentResult = FacebookErrors.getWebAlbumErrorCode(listContentErrorCode);
                        throw new ServiceException(listContentResult);
                    }                    
                }

                // Checked after the cover request, so a null album list still costs that request
                // before failing with 12.
                if (albumList == null) {
                    throw new ServiceException(12);
                }

                ActionData childData = null;
                Log.trace(this, "Getting parsed entries.");
                for (int i = startIndex; i < endIndex; i++) {
                    Entry entry = albumList.getEntry(i);
                    if (entry == null) {
                        Log.trace(this,
                                "Returned null album."
                                + " Ending album list filling loop.");
                        // endIndex is trimmed to the real number of entries added, e.g. a request
                        // for 0..20 over 7 albums reports end 7.
                        endIndex = i;
                        break;
                    } else {
                        /**
                         * Fill in the album list entries with their cover image
                         * urls and add them to the action
                         */
                        FacebookAlbum albumEntry = null;
                        // The entry is changed in place: the cast object gets the cover resource
                        // and maybe a new title.
                        albumEntry = getAlbumCoverImage(entry, listContentParser);
                        childData = listAlbumAction.addChildData();
                        partOutAttr = EntryCodec.encodeEntry(albumEntry);
                        childData.setAttributes(partOutAttr);
                    }
                }

                Log.trace(this, "Ended parsing album entries with result "
                        + result + ".");

                // The total reported is the server's full count, not the number of child entries
                // added for this range.
                outAttr.set("list:entry-count", String.valueOf(albumList
                        .getTotalNrOfEntries()));
                outAttr.set("list:start-entry", String.valueOf(startIndex));
                outAttr.set("list:end-entry", String.valueOf(endIndex));
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        // Written on every path, so the caller always finds a "result" attribute even when no
        // entries were added.
        outAttr.set("result", Result.toString(result), 0);
        listAlbumActionData.setAttributes(outAttr);
    }

    private void handleListContentRequest(final Action listContentAction) {
        int result = 12;
        EntryList contentList = null;
        Attributes outAttr = new Attributes();
        Attributes partOutAttr = null;
        int startIndex = 0;
        int endIndex = Integer.MAX_VALUE;

        // Get data and attributes from action
        ActionData listContentActionData = listContentAction.getMainData();
        Attributes inAttr = listContentActionData.getAttributes();

        // Get request parameters
        String aid = inAttr.get("album:id");
        String isRefreshForced = inAttr.get("list:force-refresh");
        String startIndexStr = inAttr.get("list:start-entry");
        String endIndexStr = inAttr.get("list:end-entry");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();

        // Prepare arguments
        try {
            // Unlike the album path, an album id is required; a null id gives 4 and a blank id
            // gives 2.
            checkParameters(sessionKey, secret, aid);

            if (startIndexStr != null && endIndexStr != null) {
                try {
                    startIndex = Integer.parseInt(startIndexStr);
                    endIndex = Integer.parseInt(endIndexStr);
                } catch (NumberFormatException nfEx) {
                    Log.error("Error trying to parse startIndex and EndIndex: "
                            + nfEx.getMessage());
                    throw new ServiceException(2);
                }
            }

            // Reject an empty or inverted range
            if (endIndex <= startIndex) {
                throw new ServiceException(2);
            }

            // Prepare the http request
            ListContentParser listContentParser = new ListContentParser();
            ListContentRequest listContentReq = new ListContentRequest(
                    listContentParser, sessionKey, secret, aid);

            // Do request
            result = FacebookHttpUtil.doRequest(listContentReq,
                    "true".equalsIgnoreCase(isRefreshForced));
            contentList = listContentParser.getEntries();
            String errorCode = listContentParser.getErrorCode();

            if (result == 0 && !(errorCode.trim().equalsIgnoreCase(""))) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            } else if (result == 0) {
                // Null entries after a clean response are treated as an internal error (12) rather
                // than an empty list.
                if (contentList == null) {
                    throw new ServiceException(12);
                }

                Log.trace(this, "Getting parsed entries. Number of entries: "
                        + contentList.getTotalNrOfEntries());
                for (int i = startIndex; i < endIndex; i++) {
                    Entry entry = contentList.getEntry(i);
                    if (entry == null) {
                        Log.trace(this,
                                "Returned null content."
                                + " Ending content list filling loop.");
                        // Trimmed to the count actually added so the reported range matches the
                        // child data.
                        endIndex = i;
                        break;
                    } else {
                        /**
                         * Modify FacebookContent in order to fill in the thumb
                         * and compressed images urls and add it to the action
                         */
                        FacebookContent contentEntry = getContentImage(entry);                        
                        ActionData childData = listContentAction.addChildData();
                        partOutAttr = EntryCodec.encodeEntry(contentEntry);
                        childData.setAttributes(partOutAttr);
                    }
                }

                Log.trace(this, "Ended parsing content entries with result "
                        + result + ".");

                outAttr.set("list:entry-count", String.valueOf(contentList
                        .getTotalNrOfEntries()));
                outAttr.set("list:start-entry", String.valueOf(startIndex));
                outAttr.set("list:end-entry", String.valueOf(endIndex));
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List Content Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        outAttr.set("result", Result.toString(result), 0);
        listContentActionData.setAttributes(outAttr);
    }
    
    private void handleListCommentRequest(final Action listCommentAction) {
        int result = 12;
        EntryList commentList = null;
        Attributes outAttr = new Attributes();
        Attributes partOutAttr = null;
        int startIndex = 0;
        int endIndex = Integer.MAX_VALUE;
        // Collects author ids in the same order as the comments, so index i here matches comment i
        // below.
        Vector ownerVector = new Vector();

        // Get data and attributes from action
        ActionData listCommentActionData = listCommentAction.getMainData();
        Attributes inAttr = listCommentActionData.getAttributes();

        // Get request parameters
        String pid = inAttr.get("content:id");        
        String isRefreshForced = inAttr.get("list:force-refresh");
        String startIndexStr = inAttr.get("list:start-entry");
        String endIndexStr = inAttr.get("list:end-entry");
        String sessionKey = rmsAuth.getSessionKey();
        String secret = rmsAuth.getSecret();

        // Prepare arguments
        try {
            // The content id is required; a null id gives 4 and a blank id gives 2.
            checkParameters(sessionKey, secret, pid);

            if (startIndexStr != null && endIndexStr != null) {
                try {
                    startIndex = Integer.parseInt(startIndexStr);
                    endIndex = Integer.parseInt(endIndexStr);
                } catch (NumberFormatException nfEx) {
                    Log.error("Error trying to parse startIndex and EndIndex: "
                            + nfEx.getMessage());
                    throw new ServiceException(2);
                }
            }

            // Reject an empty or inverted range
            if (endIndex <= startIndex) {
                throw new ServiceException(2);
            }

            // Prepare the http request
            ListCommentParser parser = new ListCommentParser();
            ListCommentRequest listCommReq = new ListCommentRequest(
                    parser, sessionKey, secret, pid);

            // Do request
            result = FacebookHttpUtil.doRequest(listCommReq,
                    "true".equalsIgnoreCase(isRefreshForced));
            commentList = parser.getEntries();
            String errorCode = parser.getErrorCode();
            // Null-safe because a null comment list is a valid, empty result on this path.
            int totalNrOfEntries = commentList != null ? commentList.getTotalNrOfEntries() : 0;

            if (result == 0 && !(errorCode.trim().equalsIgnoreCase(""))) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);                
            } else if (result == 0 && commentList != null) {
                Log.trace(this, "Getting parsed entries. Number of entries: "
                        + totalNrOfEntries);
                // All comments are walked, not just the requested range, so one user-info request
                // covers every author.
                for (int i = 0; i < totalNrOfEntries; i++) {
                    Entry entry = commentList.getEntry(i);
                    if (entry == null) {
                        Log.trace(this,
                                "Returned null content."
                                + " Ending content list filling loop.");
                        // On a null entry the id vector stops short; endIndex is capped here so the
                        // later loop never reads past the collected ids.
                        endIndex = Math.min(endIndex, i);
                        break;
                    } else {  
                        FacebookComment commentEntry =                    
                            (FacebookComment) entry;                        
                        ownerVector.addElement(commentEntry.getAuthorId());
                    }
                }
                
                if (ownerVector != null && ownerVector.size() > 0) {
                    UserInfoParser userInfoParser = new UserInfoParser();
                    UserInfoRequest userInfoReq = new UserInfoRequest(userInfoParser, 
                            ownerVector, sessionKey, secret);
                    // result is overwritten by this second request, so a user-info failure becomes
                    // the action's result, and no comments are added.
                    result = FacebookHttpUtil.doRequest(userInfoReq, "true".equalsIgnoreCase(isRefreshForced));
                    errorCode = userInfoParser.getErrorCode();
                    
                    if (result == 0 && !(errorCode.trim().equalsIgnoreCase(""))) {
                        result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                    } else if (result == 0) {
                        // Clamped so MAX_VALUE or an oversized end does not run past the list,
                        // e.g. end 50 with 12 comments becomes 12.
                        if (endIndex > totalNrOfEntries) {
                            endIndex = totalNrOfEntries;
                        }
                        String[] userData = null;
                        for (int i = startIndex; i < endIndex; i++) {
                            FacebookComment commentEntry =                    
                                (FacebookComment) commentList.getEntry(i);
                            userData = userInfoParser.getOwnerData((String) ownerVector.elementAt(i)); 
                            // Comments whose author is unknown to the user-info response are still
                            // returned, just without name fields.
                            if (userData != null) {
                                commentEntry.setAuthorName(userData[UserInfoParser.USER_NAME_INDEX]);
                                commentEntry.setAuthorNickName(userData[UserInfoParser.NICKNAME_INDEX]);
                            }
                            ActionData childData = listCommentAction.addChildData();
                            partOutAttr = EntryCodec.encodeEntry(commentEntry);
                            childData.setAttributes(partOutAttr);                            
                        }
                    }
                }

                Log.trace(this, "Ended parsing content entries with result "
                        + result + ".");

                // Range attributes are written even if the user-info step failed, alongside the
                // error result.
                outAttr.set("list:entry-count", String.valueOf(commentList
                        .getTotalNrOfEntries()));
                outAttr.set("list:start-entry", String.valueOf(startIndex));
                outAttr.set("list:end-entry", String.valueOf(endIndex));
            } else if (result == 0 && commentList == null) {
                // A clean response with no comment list reports an empty range rather than an
                // error.
                outAttr.set("list:entry-count", "0");
                outAttr.set("list:start-entry", "0");
                outAttr.set("list:end-entry", "0");
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List Comment Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        outAttr.set("result", Result.toString(result), 0);
        listCommentActionData.setAttributes(outAttr);
    }

    /**
     * Method to analyze if a vector just contain values equal to 0
     * @param pidsVector - The vector of pids
     * @return true - if the vector contains at least one non-null value different from 0
     *      false - otherwise
     */
    private boolean isValidPidsVector(Vector pidsVector) {
        // Any one pid that is non-null and not "0" makes the whole vector usable; an empty vector
        // is invalid.
        boolean result = false;
        int pidsVectorSize = pidsVector.size();

        for (int i = 0; i < pidsVectorSize; i++) {
            if (pidsVector.elementAt(i) != null && !pidsVector.elementAt(i).toString().equalsIgnoreCase("0")) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    /**
     * Method to parse entries of type FacebookAlbum in order to add to each one of the 
     * ImageResources representing the cover photo for each album
     * @param entry the entry of type FacebookAlbum whose resources list will be filled
     * @param listContentParser - ListContentParser object
     * @return albumEntry the FacebookAlbum entry filled with its resource
     */
    private FacebookAlbum getAlbumCoverImage(
            final Entry entry,
            final ListContentParser listContentParser) {        
        FacebookAlbum albumEntry = (FacebookAlbum) entry;
        ImageResource coverImage = null;

        String coverImageUrl = listContentParser
                .getPidThumbUrl(albumEntry.getCoverPhotoId());

        if (coverImageUrl != null && coverImageUrl.length() > 0) {            
            coverImage = new ImageResource("cover-image",
                    coverImageUrl, MimeUtil.getContentTypeFromUrl(coverImageUrl),
                    Config.FACEBOOK_THUMBNAIL_MAX_SIZE, Config.FACEBOOK_THUMBNAIL_MAX_SIZE);
            albumEntry.addResource(coverImage);
        }

        // Map the profile picture album title
        if (ServiceUtils.isProfilePictures(albumEntry)) {
            albumEntry.setTitle(ServiceUtils.mapProfilePictureTitle(rmsAuth.getLocale()));
        }

        return albumEntry;
    }

    /**
     * Method to parse entries of type FacebookContent in order to add the two
     * ImageResources for each entry
     * @param entry the entry of type FacebookContent whose resources list will be filled
     * @return contentEntry the FacebookContent entry filled with both of its resources
     */
    private FacebookContent getContentImage(final Entry entry) {
        ImageResource image = null;        
        FacebookContent contentEntry = (FacebookContent) entry;
        String imageUrl = contentEntry.getSrcBig();

        /**
         * Fill in the content list entry with its original image url
         */
        if (imageUrl != null && imageUrl.length() > 0) {
            image = new ImageResource("content",
                    imageUrl, MimeUtil.getContentTypeFromUrl(imageUrl),
                    Config.FACEBOOK_PHOTO_MAX_SIZE, Config.FACEBOOK_PHOTO_MAX_SIZE);
            contentEntry.addResource(image);
        }

        /**
         * Fill in the content list entry with its thumbnail
         * image url
         */
        ImageResource thumbImg = null;
        String thumbUrl = contentEntry.getSrcSmall();
        if (thumbUrl != null && thumbUrl.length() > 0) {
            thumbImg = new ImageResource("thumbnail",
                    thumbUrl, MimeUtil.getContentTypeFromUrl(thumbUrl),
                    Config.FACEBOOK_THUMBNAIL_MAX_SIZE, Config.FACEBOOK_THUMBNAIL_MAX_SIZE);
            contentEntry.addResource(thumbImg);
        }

        return contentEntry;
    }

    /**
     * Method to check the validity of the parameters used in the operations
     * @param sessionKey operation autorization sessionKey
     * @param secret operation autorization secret key
     * @param id photo's or album's ID to access information
     * @throws ServiceException if the authorization parameters or the ID are missing or invalid
     */
    private void checkParameters(final String sessionKey,
            final String secret,
            final String id) throws ServiceException {
        // Credentials are checked before the id, so missing credentials report 5 even when the id
        // is also missing.
        if (sessionKey != null
                && sessionKey.trim().length() > 0
                && secret != null
                && secret.trim().length() > 0) {
            if (id == null) {
                Log.error("Photo/Album ID is missing");
                throw new ServiceException(4);
            } else if (id.trim().length() <= 0) {
                Log.error("Passed photo/album ID  is invalid");
                throw new ServiceException(2);
            }
        } else {
            Log.error("Invalid autorization parameters");
            throw new ServiceException(5);
        }
    }
}
