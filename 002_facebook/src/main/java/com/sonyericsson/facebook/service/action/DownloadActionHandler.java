package com.sonyericsson.facebook.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.DownloadItem;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;

/**
 * Handles the download action. The response listener is notified once the
 * download has completed or an error has occurred.
 */
public class DownloadActionHandler implements ActionHandler {

    /** The job manager */
    private JobManager jobManager;

    /**
     * Constructor
     * 
     * @param jobManager The Job Manager instance
     */
    public DownloadActionHandler(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * Does transfers media from a service. Once the transfer
     * completes, or has aborted with an error, a suitable message will be
     * returned
     * 
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     *      com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        /* Get the main data */
        ActionData mainData = action.getMainData();

        /* and then get the attributes */
        Attributes mainInAttr = mainData.getAttributes();

        /* Declare the different parts of downloaded item(s) */
        ActionData childData = null;
        String downloadUrl = null;
        String localUrl = null;
        int transferId = 0;
        // There is one DownloadItem for each child data entry; with zero children the job
        // completes at once with no items.
        int nrItems = action.getChildDataCount();
        DownloadItem[] items = new DownloadItem[nrItems];
        int nrCompletedItems = 0;
        int i;
        try {
            try {
                /* Get the download id */
                transferId = Integer.parseInt(mainInAttr.get("transfer:id"));
            } catch (NumberFormatException nfe) {
                // A missing "transfer:id" may also end here if parseInt throws
                // NumberFormatException on null.
                throw new ServiceException(2);
            }

            /* Get the items */
            for (i = 0; i < nrItems; i++) {
                childData = action.getChildData(i);
                downloadUrl = childData.getUrl();
                // The cache path comes from the remote URL, so the same URL always maps to the
                // same local file.
                localUrl = CacheUtil.getCachedFileUrl(downloadUrl);

                /* Create the resource */
                Resource resource = new Resource(null);

                /* Put the Url and Local Url of the resource */
                resource.setUrl(downloadUrl);
                resource.setLocalUrl(localUrl);

                /* Create download item and add it to list */
                items[i] = new DownloadItem(resource);

                int fileSize = 0;
                /* Check if the file is cached */
                if (CacheUtil.cachedFileIsValid(localUrl)) {
                    /* Mark the cached file as used */
                    CacheUtil.markCachedFileAsUsed(localUrl);
                    Log.info(this, "File is already downloaded: " + localUrl);
                    // A valid cached copy counts as complete, with both byte counts set to the
                    // file size and no download.
                    items[i].setState(5);
                    fileSize = IOUtil.getFileSize(localUrl);
                    items[i].setTotalNrBytes(fileSize);
                    items[i].setCurrentNrBytes(fileSize);
                    nrCompletedItems++;
                } else {
                    // Items that are not cached stay pending for the download job.
                    items[i].setState(1);
                }
            }

            /* Prepare Download Job response Handler */
            DownloadJobResponseHandler dlJobResponseHandler =
                    new DownloadJobResponseHandler(action, responseListener);

            // When every item is already cached, completion is reported at once and no job is
            // queued.
            if (nrCompletedItems == nrItems) {
                dlJobResponseHandler.transferCompleteNotify(transferId, items,
                        0);
            } else {
                /*
                 * We must report the progress before creating a new job since
                 * service might want to report a remove notification
                 */
                if (nrCompletedItems > 0) {
                    // Progress for cached items is reported before the job is added, because the
                    // service may send a remove notification once the job starts.
                    dlJobResponseHandler.transferProgressNotify(transferId, items);
                }
                /* Then create a download job and put it where it belongs */
                DownloadJob dj = new DownloadJob(transferId, items);
                dj.setTransferJobListener(dlJobResponseHandler);
                jobManager.addJob(dj);
                Log.trace(this, "Download job queued.");
            }
        } catch (ServiceException se) {
            int result = se.getResult();

            /* Prepare the Out Attributes */
            Attributes outAttr = new Attributes();
            outAttr.set("result", Result.toString(result), 0);
            mainData.setAttributes(outAttr);
            // The listener is notified here only on error; on success the response handler
            // notifies it.
            responseListener.actionCompleteNotify(action);
        }
    }

}
