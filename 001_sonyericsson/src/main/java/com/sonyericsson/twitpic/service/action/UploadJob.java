/*
 * Uploads the job's queued photos one at a time. For the current item, a JPEG may first be scaled
 * into a temporary file. An UploadRequest then posts the file with the user's token, and its reply
 * is parsed for the new photo's id and web page. The item's state and byte counts follow the
 * transfer, and the result code goes back to TransferJob. The request sits in the inherited
 * currentRequest field while it runs and is cleared afterwards; the temporary copy is deleted
 * whatever the outcome.
 */
package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.twitpic.model.TwitpicUploadItem;
import com.sonyericsson.twitpic.service.config.Config;
import com.sonyericsson.twitpic.service.http.UploadRequest;
import com.sonyericsson.twitpic.service.xml.UploadLinkParser;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.TransferJob;
import com.sonyericsson.webalbum.service.transfer.TransferRequestProgressListener;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.MediaUtil;
import com.sonyericsson.webalbum.util.MimeUtil;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * An upload job: posts each queued photo to TwitPic with its description.
 */
public class UploadJob extends TransferJob implements TransferRequestProgressListener {

    /** Progress is reported every 10240 transferred bytes. */
    private static final int UPLOAD_PROGRESS_INTERVAL = 10 * 1024;

    private String token;

    private String baseDir;

    /**
     * @param id the transfer id
     * @param items the photos
     * @param token the user's OAuth token
     * @param baseDir the host's folder, whose "temp" folder takes the scaled copies
     */
    protected UploadJob(int id, TwitpicUploadItem[] items, String token, String baseDir) {
        super(id, items);
        this.token = token;
        this.baseDir = baseDir;
    }

    protected int transferCurrentItem() {
        TwitpicUploadItem item = (TwitpicUploadItem) getCurrentItem();
        // State 2 is set and reported before any file work, so progress shows the item starting.
        item.setState(2);
        reportProgress();

        int result = 0;
        Content content = (Content) item.getEntry();
        String localUrl = content.getResource("content").getLocalUrl();
        String tempUrl = null;
        try {
            String contentType = MimeUtil.getContentTypeFromUrl(localUrl);
            // A JPEG is scaled down unless that is disabled; the original goes if small enough.
            if ("image/jpeg".equals(contentType) && !item.isDownscalingDisabled()) {
                // Named by the current time in milliseconds; the finally block removes it.
                tempUrl = ActionUtil.getTempDir(baseDir) + "/temp" + System.currentTimeMillis();
                // If the resize returns false the original file is sent, and the temporary path is
                // still deleted below.
                if (MediaUtil.resizeImage(localUrl, contentType, Config.getPhotoUploadSize(), tempUrl)) {
                    localUrl = tempUrl;
                }
            }
            // Measured on the file that is actually sent, which is the scaled copy when one was
            // made.
            item.setTotalNrBytes(IOUtil.getFileSize(localUrl));

            UploadLinkParser parser = new UploadLinkParser();
            currentRequest = new UploadRequest(parser, content, localUrl, contentType, token);
            currentRequest.setTransferRequestProgressListener(this, UPLOAD_PROGRESS_INTERVAL);
            // A cancel seen before sending cancels the new request at once; the finally block then
            // sets state 3 and result 1.
            if (cancelled) {
                currentRequest.cancel();
            } else {
                ActionUtil.doHttpRequest(currentRequest);
                // The parser's error code, mapped by ActionHandlerUtil, decides the result even
                // when the HTTP exchange itself completed.
                result = ActionHandlerUtil.mapErrorCode(parser.getErrorCode());
                // Only a zero result on a request that was not cancelled copies the id and web
                // page to the content and marks the item state 5 with all bytes counted.
                if (result == 0 && !currentRequest.isCancelled()) {
                    content.setId(parser.getEntry().getId());
                    content.setWebPageUrl(parser.getEntry().getWebPageUrl());
                    item.setCurrentNrBytes(item.getTotalNrBytes());
                    item.setState(5);
                } else {
                    item.setState(4);
                }
            }
        } catch (IOException e) {
            Log.logException(e);
            item.setState(4);
            // File and image errors both give result 9 and state 4.
            result = 9;
        } catch (MediaException e) {
            Log.logException(e);
            item.setState(4);
            result = 9;
        } catch (ServiceException e) {
            Log.logException(e);
            item.setState(4);
            result = e.getResult();
        } finally {
            // Runs on every path, so a cancelled request overrides any earlier success or error
            // with state 3 and result 1.
            if (currentRequest != null && currentRequest.isCancelled()) {
                item.setState(3);
                result = 1;
            }
            currentRequest = null;
            if (tempUrl != null) {
                IOUtil.deleteFile(tempUrl);
            }
        }
        return result;
    }
}
