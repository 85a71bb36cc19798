package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.DownloadItem;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.model.TransferItem;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.DownloadRequest;
import com.sonyericsson.webalbum.service.transfer.TransferJob;
import com.sonyericsson.webalbum.service.transfer.TransferRequestProgressListener;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/**
 * Download job executing a download for a number of items.
 * 
 */
public class DownloadJob extends TransferJob implements TransferRequestProgressListener {

    /** Progress interval # bytes */
    private static final int DOWNLOAD_PROGRESS_INTERVAL = 10240;

    public DownloadJob(int id, DownloadItem[] items) {
        super(id, items);
    }

    /**
     * Does the actual transferring (download) of the current item.
     * 
     * @return Download result
     */
    protected int transferCurrentItem() {
        DownloadItem item = (DownloadItem)getCurrentItem();
        Resource resource = item.getResource();

        String url = resource.getUrl();
        String localUrl = resource.getLocalUrl();

        item.setState(2);

        // Progress is reported as soon as the item switches to state 2, before any bytes are
        // transferred.
        reportProgress();

        return downloadFile(url, localUrl);
    }

    public void requestProgressNotify() {
        TransferItem item = getCurrentItem();
        // This is called every 10240 bytes, as set when the request was created, and it refreshes
        // the totals from the live request.
        item.setTotalNrBytes(currentRequest.getResponseContentLength());
        item.setCurrentNrBytes(currentRequest.getNrTransferredBytes());
        reportProgress();
    }

    /**
     * Downloads a file from the specified URL to the specified file location
     * 
     * @param url The URL of the file to fetch
     * @param localUrl local file location, relative to FileRoot
     * 
     * @return result code
     */
    private int downloadFile(String url, String localUrl) {
        // The result stays 12 only if the job was cancelled before the request ran.
        int result = 12;
        DownloadItem item = (DownloadItem)getCurrentItem();

        FileConnection fc = null;
        OutputStream os = null;
        Log.trace(this, "Downloading from " + url + " to " + localUrl);
        try {
            fc = CacheUtil.createCachedFile(localUrl);
            os = fc.openOutputStream();
            currentRequest = new DownloadRequest(url, null, os);
            // The listener fires every DOWNLOAD_PROGRESS_INTERVAL bytes, which is 10240.
            currentRequest.setTransferRequestProgressListener(this, DOWNLOAD_PROGRESS_INTERVAL);
            try {
                /* If the job was cancelled do not execute request. */
                if (cancelled) {
                    // The request is created and then cancelled at once, so the finally block
                    // still records the cancel as state 3 with result 1.
                    currentRequest.cancel();
                } else {
                    /*
                     * Download the file and mark the file as valid only if the
                     * request was not cancelled
                     */
                    Log.trace(this, "Making download request");
                    HttpUtil.doRequest(currentRequest);
                    Log.trace(this, "Request complete");

                    /* Set the correct result code */
                    result = FacebookHttpUtil.resultFromHttpResponseCode(
                        currentRequest.getResponseCode());

                }
            } catch (IOException e) {
                Log.error("IO Exception on trying to download file. Error: "
                        + e.getMessage());
                // A network IOException gives result 8, while an IOException from the local cache
                // file gives result 9.
                result = 8;
            }

            if (result != 0) {
                throw new ServiceException(result);
            }
            // The file is marked valid only after a request that succeeded and was not cancelled,
            // so partial files are never cached as valid.
            if (!currentRequest.isCancelled()) {
                // mark the file in the cache as valid
                Log.trace(this, "Marking cached file as valid");
                CacheUtil.markCachedFileAsValid(localUrl);
                item.setState(5);
            }
        } catch (IOException e) {
            result = 9;
            Log.error("Error handling local Cache file");
            item.setState(4);
            Log.logException(e);
        } catch (ServiceException e) {
            item.setState(4);
            Log.logException(e);
            result = e.getResult();
        } finally {
            // The stream is closed before the connection.
            IOUtil.closeOutputStream(os);
            IOUtil.closeConnection(fc);
            // clean up the current request
            if (null != currentRequest) {
                item.setTotalNrBytes(currentRequest.getResponseContentLength());
                item.setCurrentNrBytes(currentRequest.getNrTransferredBytes());
                // A cancel overrides any earlier outcome, including errors, and gives state 3 with
                // result 1.
                if (currentRequest.isCancelled()) {
                    item.setState(3);
                    result = 1;
                }
                // The request is cleared so that requestProgressNotify is not pointed at a request
                // that has finished.
                currentRequest = null;
            }
        }
        return result;
    }
}
