package com.sonyericsson.youtube.service.action;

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
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.service.http.AuthenticationUtils;
import com.sonyericsson.youtube.service.http.ListVideoRequest;
import com.sonyericsson.youtube.service.xml.ListVideoParser;
import com.sonyericsson.youtube.utils.Constants;
import com.sonyericsson.youtube.utils.RMSStorage;

/**
 * ListActionHandler to support the Service listService request.
 */
public class ListActionHandler implements ActionHandler {

    private RMSStorage rmsStorage;

    /**
     * Set from each action in handleAction and read later by executeRequests, so it always holds
     * the value of the last handled action.
     */
    private String accessPointId = null;

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction
     * (com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Reported only on failure. On success, handleListContentRequest sets the main data's
        // attributes itself.
        int result = 12;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        String type = inAttr.get("item:type"); //$NON-NLS-1$
        Attributes outAttr = new Attributes();
        // Echoed only on the error path. On success these attributes are never attached.
        outAttr.set("item:type", type); //$NON-NLS-1$
        
        try {
            rmsStorage = RMSStorage.getRMSStorage();

            accessPointId = inAttr.get("access-point-id"); //$NON-NLS-1$

            // Only "content" (any case) is listed. A missing type and any other type fail with
            // different results.
            if (type == null) {
                throw new ServiceException(4);

            } else if (type.equalsIgnoreCase("content")) { //$NON-NLS-1$
                handleListContentRequest(action);

            } else {
                throw new ServiceException(3);

            }

        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List action handler: " + se.getMessage()); //$NON-NLS-1$
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
            actionData.setAttributes(outAttr);
        }

        responseListener.actionCompleteNotify(action);
    }

    /**
     * Handles the operation of getting the content (videos) from the site.
     * 
     * @param listContentAction
     *            The listService Action to be handled.
     */
    private void handleListContentRequest(Action listContentAction) {
        int result = 0;
        int startIndex = 0;
        // With no range given, the list spans 0 to Integer.MAX_VALUE, and the first page is then
        // capped at the per-query maximum.
        int endIndex = Integer.MAX_VALUE;

        EntryList contentList = null;
        Entry videoEntry = null;
        YouTubeContent contentEntry = null;

        Attributes outAttr = new Attributes();
        Attributes partOutAttr = null;

        ActionData listContentActionData = listContentAction.getMainData();
        Attributes inAttr = listContentActionData.getAttributes();

        // Get some attribute values
        String isRefreshForced = inAttr.get("list:force-refresh"); //$NON-NLS-1$
        String startIndexStr = inAttr.get("list:start-entry"); //$NON-NLS-1$
        String endIndexStr = inAttr.get("list:end-entry"); //$NON-NLS-1$

        // Fetch RMS token
        String authToken = rmsStorage.getToken();
        
        try {
            if (authToken == null) {
                throw new ServiceException(5);
            }

            // Required, and it must be "true" or "false" in any case. It later decides whether
            // each page request is forced.
            if (isRefreshForced == null) {
                throw new ServiceException(4);

            } else if (!isRefreshForced.equalsIgnoreCase("true") //$NON-NLS-1$
                    && !isRefreshForced.equalsIgnoreCase("false")) { //$NON-NLS-1$
                throw new ServiceException(2);

            }
            
            // Both bounds must be present to be parsed. If only one is given, both are ignored and
            // the defaults apply.
            if (startIndexStr != null && endIndexStr != null) {
                try {
                    startIndex = Integer.parseInt(startIndexStr);
                    endIndex = Integer.parseInt(endIndexStr);
                } catch (NumberFormatException nfEx) {
                    Log.error("Error trying to parse startIndex and EndIndex: " + nfEx.getMessage());
                    throw new ServiceException(2);
                }
            }
            
            // endIndex is exclusive, so start 0 and end 10 asks for ten entries. An empty or
            // reversed range is rejected.
            if (endIndex <= startIndex) {
                throw new ServiceException(2);
            }
            
            ListVideoParser listVideoParser = new ListVideoParser();
            
            executeRequests(startIndex, endIndex, listVideoParser, authToken, 
                    isRefreshForced);
            contentList = listVideoParser.getEntries();

            if (contentList == null) {
                throw new ServiceException(12);
            }

            Log.trace(this, "Getting parsed entries. Number of entries: " //$NON-NLS-1$
                    + contentList.getTotalNrOfEntries());
            // i walks the requested absolute indexes while j walks the parsed entries from 0,
            // because the feed was already queried from startIndex.
            for (int i = startIndex, j = 0; i < endIndex; i++, j++) {

                videoEntry = contentList.getEntry(j);
                if (videoEntry == null) {
                    Log.trace(this, "Returned null content. Ending content list filling loop."); //$NON-NLS-1$
                    // When fewer entries arrive than asked, end-entry becomes the index after the
                    // last one added. Example: range 0 to 20 with 7 entries reports end-entry 7.
                    endIndex = i; // Fix the endIndex value, for the UI
                    break;
                }
                contentEntry = getContentImage(videoEntry);
                ActionData childData = listContentAction.addChildData();
                partOutAttr = EntryCodec.encodeEntry(contentEntry);
                childData.setAttributes(partOutAttr);
            }

            Log.trace(this, "Ended parsing content entries with result " + result + "."); //$NON-NLS-1$ //$NON-NLS-2$

            // entry-count is the parser's total, which can exceed the number of child entries
            // returned.
            outAttr.set("list:entry-count", String.valueOf(contentList //$NON-NLS-1$
                    .getTotalNrOfEntries()));
            outAttr.set("list:start-entry", String.valueOf(startIndex)); //$NON-NLS-1$
            outAttr.set("list:end-entry", String.valueOf(endIndex)); //$NON-NLS-1$
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing List Content Action Handler: " + //$NON-NLS-1$
                    se.getMessage());
            // On failure the list attributes are left out and only "result" is reported.
            result = se.getResult();
        }

        // add response code
        outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
        listContentActionData.setAttributes(outAttr);

    }

    /**
     * Receives a content entry and adds its thumbnail image, if any.
     * 
     * @param entry
     *            Entry to be returned by the content logistics.
     * @return ContentEntry, containing the thumbnail of the content entry.
     */
    private YouTubeContent getContentImage(Entry entry) {

        // Every entry from the parser must be a YouTubeContent. Any other type throws
        // ClassCastException, which nothing here catches.
        YouTubeContent contentEntry = (YouTubeContent) entry;

        ImageResource thumbImg;

        String thumbUrl = contentEntry.getVideoThumbnail();

        // Entries without a thumbnail URL are returned unchanged. The thumbnail uses
        // YOUTUBE_THUMBNAIL_MAX_SIZE for both width and height.
        if (thumbUrl != null && thumbUrl.length() > 0) {
            thumbImg = new ImageResource("thumbnail", thumbUrl, MimeUtil //$NON-NLS-1$
                    .getContentTypeFromUrl(thumbUrl), Constants.YOUTUBE_THUMBNAIL_MAX_SIZE,
                    Constants.YOUTUBE_THUMBNAIL_MAX_SIZE);
            contentEntry.addResource(thumbImg);
        }

        return contentEntry;

    }
    
    /**
     * Requests the user's uploaded videos, in pages of at most 50 entries,
     * and feeds them to the given parser.
     * 
     * @param startIndex index for the begin of the list, needed for widget.
     * @param endIndex index for the end of the list.
     * @param listVideoParser The parser to be used.
     * @param token The token to be used.
     * @param isRefreshForced Boolean string to know if the request should be forced or not.
     * @throws ServiceException for errors.
     * 
     */
    private void executeRequests(int startIndex, int endIndex, 
            ListVideoParser listVideoParser, String token, String isRefreshForced) 
            throws ServiceException {        
        
        int localStartIndex = startIndex;
        int localEndIndex = endIndex;
        int maxResults = 0;
        int finalResults = 0;
        String fullRequestUrl = ""; //$NON-NLS-1$
        // Obs: must use start-index and max-results!

        finalResults = localEndIndex - localStartIndex;
        // finalResults is the total wanted. maxResults is the first page size, capped at the
        // per-query maximum.
        maxResults = finalResults;
        if (finalResults > Constants.LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY) {
            maxResults = Constants.LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY;
        }
        localStartIndex++; // The feed uses 1-based indexes
        do {

            fullRequestUrl = Config.YOUTUBE_LIST_VIDEOS_URL
                + "?" //$NON-NLS-1$
                + "start-index" + "=" //$NON-NLS-1$ //$NON-NLS-2$
                + localStartIndex + "&" //$NON-NLS-1$
                + "max-results" + "=" //$NON-NLS-1$ //$NON-NLS-2$
                + maxResults;
            
            // Every page URL goes through the access point from the current action.
            fullRequestUrl = ActionUtil.getAPIdUrl(accessPointId, fullRequestUrl);
            
            // Cleared before each request so that only the current page's response can keep the
            // loop going.
            listVideoParser.setHasNext(false);
            
            ListVideoRequest listContentReq = new ListVideoRequest(fullRequestUrl, 
                    AuthenticationUtils.createHeaders(token), listVideoParser);
            
            ActionUtil.doHttpRequest(listContentReq, isRefreshForced.equalsIgnoreCase("true")); //$NON-NLS-1$

            // Advances by the full cap, not by the count received. With a cap of 50 and range 0 to
            // 120, full pages ask for start-index 1, 51 and 101 with max-results 50, 50 and 20.
            localStartIndex += Constants.LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY;
            
            // The next page asks for whatever is still missing by the parser's count, capped at
            // the per-query maximum. The loop stops when no further page is reported or the count
            // reaches exactly finalResults.
            if ((finalResults - listVideoParser.getNumberOfVideos())
                    >= Constants.LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY) {
                maxResults = Constants.LIST_VIDEOS_MAXIMUM_ALLOWED_PER_QUERY;
            } else {
                maxResults = finalResults - listVideoParser.getNumberOfVideos();
            }
            
        } while (listVideoParser.hasNext() && 
                (listVideoParser.getNumberOfVideos() != finalResults));

    }

}
