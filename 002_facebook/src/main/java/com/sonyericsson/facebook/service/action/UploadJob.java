/*
 * Uploads the current item of a transfer job as a photo or a video request, and records the id the
 * parser reports for each successful upload. transferCurrentItem derives the major media type from
 * the item's content type and checks that a local file and an album id exist. It then builds the
 * matching request with the stored secret and session key, runs it unless the job was cancelled,
 * and maps the outcome to an item state and a result code. The static helpers give a fallback MIME
 * type from a URL extension and split the major type out of a MIME type. The ids gathered across
 * items are read through getUploadedIdVector.
 */
package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.model.FacebookUploadItem;
import com.sonyericsson.facebook.service.http.UploadPhotoRequest;
import com.sonyericsson.facebook.service.http.UploadVideoRequest;
import com.sonyericsson.facebook.service.xml.UploadParser;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.model.UploadItem;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferJob;
import com.sonyericsson.webalbum.service.transfer.TransferRequestProgressListener;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.MimeUtil;

import java.util.Vector;

/**
 * The internal class thats responsible for doing the Upload actions.
 */
public class UploadJob extends TransferJob implements TransferRequestProgressListener {

    /**
     * How often listener should be updated when uploading data.
     */
    private static final int UPLOAD_PROGRESS_INTERVAL = 10240; // every 10kb

    /**
     * Credentials handed to both request types for every item of this job; set once in the
     * constructor.
     */
    private String secret;
    private String sessionKey;
    /**
     * Ids reported by the parser for successful uploads, appended in the order items finish;
     * failed or cancelled items add nothing.
     */
    private Vector uploadedIdVector = new Vector();

    /**
     * The id and item array go to TransferJob; getCurrentItem, currentRequest and the cancelled
     * flag used below are inherited.
     */
    protected UploadJob(int id, UploadItem[] items, String secretParam, String sessionKeyParam) {
        super(id, items);
        secret = secretParam;
        sessionKey = sessionKeyParam;
    }

    /**
     * Returns 0 on success, 1 when the request reports cancellation, otherwise the
     * ServiceException result or the initial value; the finally block sets the item's state to
     * match. Expects the current item to be a FacebookUploadItem whose entry is a Content.
     */
    protected int transferCurrentItem() {
        // Initial result, kept when the job is already cancelled and doRequest never runs, unless
        // the finally block replaces it with 1.
        int result = 12;
        String type = null;
        int fileSize = 0;

        // model data
        FacebookUploadItem item = (FacebookUploadItem)getCurrentItem();
        Content content = (Content)item.getEntry();
        // The major type is derived from this, e.g. "image/jpeg" gives "image"; a content type
        // without a slash gives "", which fails both type checks below and raises
        // ServiceException(3).
        String contentType = item.getContentType();
        // Check for the content type
        type = getType(contentType);

        // The parser is built for the type, so after a successful request it can supply either the
        // photo pid or the video id read in the finally block.
        UploadParser upParser = new UploadParser(type);

        // dispatch events
        item.setState(2);
        // do the upload.
        try {
            Log.trace("UploadJob#uploadContent: Starting upload");

            Resource contentResource = content.getResource("content");
            // A missing content resource, album id or local URL aborts before any request is
            // built, so the item ends in state 4 with the exception's result.
            if (contentResource == null || content.getAlbumId() == null) {
                throw new ServiceException(2);
            } else {
                String localUrl = contentResource.getLocalUrl();
                if (localUrl == null) {
                    throw new ServiceException(2);
                } else {
                    // The file size becomes the item's total byte count and, on success, also its
                    // final current byte count.
                    fileSize = IOUtil.getFileSize(localUrl);
                    item.setTotalNrBytes(fileSize);
                }
            }

            // Only "video" and "image" types create a request; any other type is unsupported.
            if (type.equalsIgnoreCase("video")) {
                currentRequest = new UploadVideoRequest(upParser, content, secret, sessionKey, contentType);
            } else if (type.equalsIgnoreCase("image")) {
                currentRequest = new UploadPhotoRequest(upParser, content, secret, sessionKey, contentType);
            } else {
                throw new ServiceException(3);
            }
            // This job registers itself as progress listener with a 10240-byte interval.
            currentRequest.setTransferRequestProgressListener(this, UPLOAD_PROGRESS_INTERVAL);
            // A cancel that arrived before this point cancels the built request instead of sending
            // it, so result keeps its initial value here.
            if (cancelled) {
                currentRequest.cancel();
            } else {
                // The type check is repeated because doRequest is called through the concrete
                // request class.
                if (type.equalsIgnoreCase("video")) {
                    result = ((UploadVideoRequest)currentRequest).doRequest();
                } else if (type.equalsIgnoreCase("image")) {
                    result = ((UploadPhotoRequest)currentRequest).doRequest();
                }
            }
        } catch (ServiceException e) {
            Log.error("Error in upload request process");
            Log.logException(e);
            // The exception's result code becomes the method's result and, unless the request
            // reports cancellation, leads to state 4.
            result = e.getResult();
        } finally {
            // Only result 0 counts as success: the byte count is set to the full file size and the
            // parser's id for the type is stored.
            if (result == 0) {
                item.setCurrentNrBytes(fileSize);
                item.setState(5);
                if (type.equalsIgnoreCase("image")) {
                    uploadedIdVector.addElement(upParser.getPidValue());
                } else if (type.equalsIgnoreCase("video")) {
                    uploadedIdVector.addElement(upParser.getVideoIdValue());
                }
            } else if (currentRequest != null && currentRequest.isCancelled()) {
                item.setState(3);
                result = 1;
            } else {
                item.setState(4);
            }
            // job done.
            currentRequest = null;
        }
        return result;
    }

    // Method to get the content type from the file extension if the mime lookup returns ""
    public static String getContentType(String contentTypeUrl) {
        // The MIME lookup result is used as is unless it is the empty string; only then is the
        // extension table consulted.
        String contentType = MimeUtil.getContentTypeFromUrl(contentTypeUrl);
        if (contentType == "") {

            // The extension starts at the last dot, so "clip.backup.3GP" yields ".3GP", which
            // matches ".3gp" case-insensitively and gives "video/3gpp"; a URL with no dot or an
            // unlisted extension returns the lookup result unchanged.
            int lastDotPos = contentTypeUrl.lastIndexOf('.');
            if (lastDotPos >= 0) {

                if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".mp4")) {

                    contentType = "video/mp4";

                } else if ((contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".3gp"))
                        || (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".3gpp"))) {

                    contentType = "video/3gpp";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".3g2")) {

                    contentType = "video/3gpp2";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".wmv")) {

                    contentType = "video/x-ms-wmv";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".avi")) {

                    contentType = "video/avi";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".asf")) {

                    contentType = "video/x-ms-asf";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".flv")) {

                    contentType = "video/x-flv";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".m4v")) {

                    contentType = "video/x-m4v";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".mkv")) {

                    contentType = "video/x-matroska";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".nsv")) {

                    contentType = "video/x-winamp";

                } else if ((contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".mov"))
                        || (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".qt"))) {

                    contentType = "video/quicktime";

                } else if ((contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".mpe"))
                        || (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".vob"))) {

                    contentType = "video/mpeg";

                } else if ((contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".tif"))
                        || (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".tiff"))) {

                    contentType = "image/tiff";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".jp2")) {

                    contentType = "image/jp2";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".iff")) {

                    contentType = "image/iff";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".wbmp")) {

                    contentType = "image/vnd.wap.wbmp";

                } else if (contentTypeUrl.substring(lastDotPos).equalsIgnoreCase(".xbm")) {

                    contentType = "image/x-xbitmap";

                }

            }

        }
        return contentType;
    }

    // Method to get the 'type' from the 'contentType'; "" when it has no slash.
    public static String getType(String contentType) {
        // lastIndexOf splits at the final slash: "video/mp4" gives "video" and "a/b/c" gives
        // "a/b".
        String type = "";
        int barPos = -1;
        barPos = contentType.lastIndexOf('/');
        if (barPos >= 0) {
            type = contentType.substring(0, barPos);
        }
        return type;
    }

    /**
     * Returns the same Vector this job appends to, so later successful uploads show up in it.
     */
    public Vector getUploadedIdVector() {
        return uploadedIdVector;
    }

}
