/*
 * Uploads the items of one transfer job, one item per transferCurrentItem call. For each item it
 * marks the item started and reports progress. uploadItem then resolves the album URL and the
 * local file, optionally downscales a JPEG into a temporary file, and streams the file with an
 * explicit Content-Length. On success it sends a second request that updates the created entry
 * with the content's data. The inherited currentRequest and cancelled fields tie the running
 * request to cancellation, and uploadItem returns 0, the ServiceException's result, or 1 when the
 * request was cancelled.
 */
package com.sonyericsson.picasaweb.service.action;

import com.sonyericsson.picasaweb.model.PicasaUploadItem;
import com.sonyericsson.picasaweb.service.config.Config;
import com.sonyericsson.picasaweb.service.http.Authentication;
import com.sonyericsson.picasaweb.service.http.UpdateContentRequest;
import com.sonyericsson.picasaweb.service.http.UploadContentRequest;
import com.sonyericsson.picasaweb.service.http.UrlFactory;
import com.sonyericsson.picasaweb.service.xml.ContentParser;
import com.sonyericsson.picasaweb.service.xml.EntryParser;
import com.sonyericsson.twitpic.service.action.ActionUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.model.UploadItem;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferJob;
import com.sonyericsson.webalbum.service.transfer.TransferRequestProgressListener;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.MediaUtil;
import com.sonyericsson.webalbum.util.MimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;

/**
 * UploadJob
 */
public class UploadJob extends TransferJob
                                implements TransferRequestProgressListener {

    /**
     * Interval of 10240 bytes, passed together with this job as the progress listener to each
     * upload request.
     */
    private static final int UPLOAD_PROGRESS_INTERVAL = 10 * 1024;

    private String authToken;
    private String baseDir;

    /**
     * Set from the current PicasaUploadItem before the JPEG check in uploadItem.
     */
    private boolean disableResize = false;

    /**
     * Create UploadJob
     *
     * @param id
     * @param items
     * @param authToken
     * @param baseDir
     */
    protected UploadJob(int id, UploadItem[] items, String authToken, String baseDir) {
        super(id, items);
        this.authToken = authToken;
        this.baseDir = baseDir;
    }

    private int uploadItem(UploadItem item) {
        int result = 0;

        Content content = (Content) item.getEntry();

        FileConnection fc = null;
        InputStream is = null;
        String tempUrl = null;
        try {
            Log.trace("UploadJob#uploadContent: Starting upload");
            String albumId = content.getAlbumId();
            if (albumId != null) {
                String requestUrl = UrlFactory.createAddContentUrl(albumId);

                Resource resource = content.getResource("content");
                String localUrl;
                // The assignment inside the condition runs only when a resource exists. A missing
                // resource or a missing local URL gives result 2.
                if (resource == null ||
                        (localUrl = resource.getLocalUrl()) == null) {
                    throw new ServiceException(2);
                }

                String contentType = MimeUtil.getContentTypeFromUrl(localUrl);

                if (item instanceof PicasaUploadItem) {
                    PicasaUploadItem picasaItem = (PicasaUploadItem) item;
                    disableResize = picasaItem.isDownscalingDisabled();
                }
                Log.trace(new StringBuffer(
                        "Disable downscaling: ").append(disableResize).toString());

                // scale down image if it's a JPEG and scale has not been disabled
                if ("image/jpeg".equals(contentType) && !disableResize) {

                    int maxWidthOrHeight = Config.getPhotoUploadSize();
                    // Caps the longest side at 1600 whatever the configuration says: a configured
                    // 2048 gives 1600, while a configured 1024 stays 1024.
                    maxWidthOrHeight = Math.min(1600,
                            maxWidthOrHeight);
                    tempUrl = createTempUrl(localUrl);
                    // If resizing reports failure, the original file is uploaded. The temporary
                    // file is still deleted in finally because tempUrl is already set.
                    if (MediaUtil.resizeImage(localUrl, contentType,
                            maxWidthOrHeight, tempUrl)) {
                        localUrl = tempUrl;
                    }
                }

                // The size is taken after any resize, so the total and the Content-Length describe
                // the file actually sent.
                int fileSize = IOUtil.getFileSize(localUrl);

                item.setTotalNrBytes(fileSize);

                fc = (FileConnection) Connector.open(localUrl, Connector.READ);
                is = fc.openInputStream();

                EntryParser entryParser = new ContentParser(0, 1, "/entry", null);

                Log.trace("UploadJob#uploadPhoto: making request");
                currentRequest = new UploadContentRequest(requestUrl,
                        Authentication.createHeaders(authToken), is,
                        contentType, entryParser);

                currentRequest.setTransferRequestProgressListener(this,
                                                       UPLOAD_PROGRESS_INTERVAL);

                Log.trace("UploadJob#uploadPhoto: Setting content-length");
                String contentLength = "Content-Length";
                long finalContentLength = item.getTotalNrBytes();
                Hashtable headers = currentRequest.getHeaders();
                // Any Content-Length already present in the request headers is replaced by the
                // item's total byte count.
                headers.remove(contentLength);
                headers.put(contentLength,
                        Long.toString(finalContentLength));

                // A cancel that arrived before the request was built is applied here, so
                // doHttpRequest is not called.
                if (cancelled) {
                    currentRequest.cancel();
                } else {
                    ActionUtil.doHttpRequest(currentRequest);
                }
                if (!currentRequest.isCancelled()) {

                    // The state becomes 5 even when the response yields no entry. The update
                    // request is sent only when an entry was parsed.
                    Entry uploadedEntry = entryParser.getFirstEntry();
                    if (uploadedEntry != null) {
                        String id = uploadedEntry.getId();
                        String editUrl = uploadedEntry.getEditUrl();
                        content.setId(id);

                        // Update the uploaded entry with the content's data
                        try {
                            UpdateContentRequest upr = new UpdateContentRequest(
                                    editUrl, Authentication.createHeaders(authToken), content);

                            ActionUtil.doHttpRequest(upr);
                        } catch (RuntimeException e) {
                            // A failed update is ignored
                        }
                    }
                    item.setState(5);
                }
            } else {
                throw new ServiceException(4);
            }
        } catch (IOException e) {
            // IOException and MediaException set state 4 but leave the result at 0. Only
            // ServiceException carries its own result code.
            item.setState(4);
            Log.logException(e);
        } catch (ServiceException e) {
            item.setState(4);
            Log.logException(e);
            result = e.getResult();
        } catch (MediaException e) {
            item.setState(4);
            Log.logException(e);
        } finally {
            IOUtil.closeInputStream(is);
            IOUtil.closeConnection(fc);

            // Runs for every outcome. The transferred bytes are recorded, a cancelled request
            // overrides any earlier state with 3 and result 1, and currentRequest is cleared so
            // the next item's finally block cannot see this request.
            if (currentRequest != null) {
                item.setCurrentNrBytes(currentRequest.getNrTransferredBytes());
                if (currentRequest.isCancelled()) {
                    item.setState(3);
                    result = 1;
                }
                currentRequest = null;
            }

            if (tempUrl != null) {
                IOUtil.deleteFile(tempUrl);
            }
        }
        return result;
    }

    private String createTempUrl(String localUrl) {
        // The temporary file name uses the current time in milliseconds, producing a name such as
        // ".../temp1234567".
        return new StringBuffer(ActionUtil.getTempDir(baseDir))
                .append("/temp").append(System.currentTimeMillis()).toString();
    }

    /**
     * @see com.sonyericsson.webalbum.service.transfer.TransferJob#transferCurrentItem()
     */
    protected int transferCurrentItem() {

        UploadItem item = (UploadItem)getCurrentItem();
        // State 2 is set and reported before uploadItem runs its requests.
        item.setState(2);
        reportProgress();

        return uploadItem(item);
    }
}
