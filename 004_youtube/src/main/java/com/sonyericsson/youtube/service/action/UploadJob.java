package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.model.UploadItem;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferJob;
import com.sonyericsson.webalbum.service.transfer.TransferRequestProgressListener;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.MimeUtil;
import com.sonyericsson.youtube.service.http.UploadContentRequest;
import com.sonyericsson.youtube.service.xml.UploadLinkParser;

import java.util.Vector;

/**
 * Class representing a scheduled upload transfer job.
 */
public class UploadJob extends TransferJob implements
        TransferRequestProgressListener {

    /**
     * Interval given when subscribing to upload progress notifications.
     */
    private static final int UPLOAD_PROGRESS_INTERVAL = 10 * 1024;

    /** The authentication token for the task to upload. */
    private String token;

    /** The access point ID for the task to upload. */
    private String accessPointId;

    /**
     * The Vector meant to hold the uploaded video Ids.
     */
    private Vector uploadedVideoIdVector = new Vector();

    /**
     * The constructor.
     * 
     * @param id the id of the job.
     * @param items the items (entries) to upload.
     * @param token the authentication token.
     * @param apId The access point ID for the task to upload.
     */
    protected UploadJob(int id, UploadItem[] items, String token, String apId) {
        super(id, items);
        this.token = token;
        this.accessPointId = apId;
    }

    /**
     * @see com.sonyericsson.webalbum.service.transfer.TransferJob
     *      TransferJob#transferCurrentItem()
     */
    protected int transferCurrentItem() {
        UploadItem item = (UploadItem) getCurrentItem();
        Entry entry = item.getEntry();
        // Marks the item as in progress before the upload starts.
        item.setState(2);

        // The cast assumes only Content items reach this call; other entries were marked failed
        // when the job was built.
        return uploadContent((Content) entry);
    }

    /**
     * Method that uploads a content for this upload job.
     * 
     * @param content The content to upload.
     * @return 0 if no error or the result code representing the error.
     */
    private int uploadContent(Content content) {
        // Starts as the generic failure code; only a completed request can reset it to 0.
        int result = 12;
        int fileSize = 0;
        // Get the item
        UploadItem item = (UploadItem) getCurrentItem();

        try {
            Log.trace("UploadJob#uploadContent: Starting upload");
            // Get the content resource
            Resource resource = content.getResource("content");
            if (resource == null) {
                throw new ServiceException(2);
            }

            // Get the content local URL
            String localUrl = resource.getLocalUrl();

            if (localUrl == null) {
                throw new ServiceException(4);
            } else if (localUrl.length() <= 0) {
                throw new ServiceException(2);
            }

            String title = content.getTitle();
            String description = content.getDescription();
            String access = content.getAccess();
            String keyWords = content.getKeywords();

            // All four metadata fields are required: a null one gives code 4, an empty one code 2.
            if (title == null || description == null || access == null || keyWords == null) {
                throw new ServiceException(4);
            } else if (title.length() <= 0 || description.length() <= 0 || access.length() <= 0 || keyWords.length() <= 0) {
                throw new ServiceException(2);
            }

            // May return an empty string when the extension is unknown, and that value is still
            // passed to the request.
            String typeContent = getContentType(localUrl);

            // Set the total number of bytes of the video to upload.
            fileSize = IOUtil.getFileSize(localUrl);
            // Setting the total before the request lets progress reports be measured against the
            // file size.
            item.setTotalNrBytes(fileSize);
            UploadLinkParser upParser = new UploadLinkParser();

            // Set the new request to be the current one for this job.
            currentRequest = new UploadContentRequest(upParser, content, token,
                    typeContent, accessPointId);

            // Subscribe for notification when uploading the content.
            currentRequest
                    .setTransferRequestProgressListener(this,
                            UPLOAD_PROGRESS_INTERVAL);

            // Has the job been cancelled at this point, cancel the request.
            if (cancelled) {
                currentRequest.cancel();
            } else {
                result = ((UploadContentRequest) currentRequest).doRequest();
                // The reply is the new video's entry: its id and web page go to the content.
                if (result == 0 && upParser.getContent() != null) {
                    content.setId(upParser.getContent().getId());
                    content.setWebPageUrl(upParser.getContent().getWebPageUrl());
                    uploadedVideoIdVector.addElement(content.getId());
                }
            }
        } catch (ServiceException e) {
            Log.logException(e);
            result = e.getResult();
        } finally {
            // Check if the content request was successful.
            if (!cancelled && result == 0) {
                // put the final amount of uploaded bytes
                item.setCurrentNrBytes(fileSize);
                // Change state to completed.
                item.setState(5);
            } else if (cancelled || (currentRequest != null && currentRequest.isCancelled())) {
                // Change state to cancelled.
                item.setState(3);
                result = 1;
            } else {
                // Change state to failed.
                item.setState(4);
            }
            // Cleared so later cancels do not reach a request that has already finished.
            currentRequest = null;
        }
        return result;
    }

    /**
     * Method that get the content type, based on the extension of the content
     * name.
     * 
     * @param name The name of the content.
     * @return The type of the content.
     */
    private String getContentType(String name) {

        String type = MimeUtil.getContentTypeFromUrl(name);

        // The fallback table is used only when MimeUtil gives an empty string; a null from it
        // would be returned unchanged.
        if ("".equals(type)) {
            int lastDotPos = name.lastIndexOf('.');

            // Only the last extension counts and case is ignored, so "clip.tar.MP4" gives
            // "video/mp4".
            if (lastDotPos >= 0) {
                if (name.substring(lastDotPos).equalsIgnoreCase(".mp4")) {
                    type = "video/mp4";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".3gp")) {
                    type = "video/3gpp";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".wmv")) {
                    type = "video/x-ms-wmv";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".avi")) {
                    type = "video/avi";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".mov")) {
                    type = "video/quicktime";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".flv")) {
                    type = "video/x-flv";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".swf")) {
                    type = "application/x-shockwave-flash";
                } else if (name.substring(lastDotPos).equalsIgnoreCase(".mkv")) {
                    type = "video/x-matroska";
                }
            }
        }
        return type;
    }

    /**
     * Method that gets the vector of the uploaded video IDs.
     * 
     * @return uploadedVideoIdVector The vector of the uploaded video Ids.
     */
    public Vector getUploadedVideoIdVector() {
        // The caller gets the live vector, not a copy.
        return uploadedVideoIdVector;
    }
}
