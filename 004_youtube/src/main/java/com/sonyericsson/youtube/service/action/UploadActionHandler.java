package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.model.UploadItem;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.UploadJobResponseHandler;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.util.Hashtable;

/**
 * UploadActionHandler.
 */
public class UploadActionHandler implements ActionHandler,
        ActionResponseListener {

    private RMSStorage rmsStorage;

    /** Hashtable to hold all scheduled upload jobs. */
    private Hashtable uploadJobHash;

    /** The class reference to the main response listener to notify. */
    private ActionResponseListener mainResponseListener;

    /** The job manager used when scheduling upload jobs. */
    private JobManager jobManager;

    /**
     * Constructor.
     * 
     * @param jobManager the JobManager used when scheduling upload jobs.
     */
    public UploadActionHandler(JobManager jobManager) {
        uploadJobHash = new Hashtable();
        this.jobManager = jobManager;
    }

    /**
     * @see com.sonyericsson.webalbum.action.ActionHandler ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action Action,
     *      com.sonyericsson.webalbum.action.ActionResponseListener
     *      ActionResponseListener)
     */
    public void handleAction(Action action,
            ActionResponseListener responseListener) {
        // Kept for the later completion and progress callbacks from the job, so a newer action
        // replaces the listener for all pending jobs.
        mainResponseListener = responseListener;
        // Get the attribute data to work with.
        ActionData mainData = action.getMainData();
        Attributes mainInAttr = mainData.getAttributes();
        String baseDir = mainData.getUrl();
        String accessPointId = null;
        String token = null;
        int transferId = -1;

        // Any failure before the job is queued is reported at once; after queueing, completion
        // comes through the job's listener instead.
        try {
            rmsStorage = RMSStorage.getRMSStorage();
            token = rmsStorage.getToken();
            
            int count = action.getChildDataCount();
            // One slot per child; every slot is filled below, either queued or failed.
            UploadItem[] items = new UploadItem[count];

            // Check that base directory is present
            if (baseDir == null) {
                throw new ServiceException(4);
            }

            try {
                // A missing transfer id makes parseInt throw NumberFormatException, which is
                // mapped to code 2, like an explicit -1.
                transferId = Integer.parseInt(mainInAttr
                        .get("transfer:id"));
                if (-1 == transferId) {
                    throw new ServiceException(2);
                }
            } catch (NumberFormatException nfe) {
                throw new ServiceException(2);
            }

            accessPointId = mainInAttr
                    .get("access-point-id");

            // authentication problem.
            if (token == null || token.trim().length() == 0) {
                throw new ServiceException(5);
            }

            // Holds the sub entries of the main entry.
            Entry entry;

            // Handle all child data in loop.
            for (int i = 0; i < count; i++) {
                // Get child data
                ActionData childData = action.getChildData(i);
                // Get attribute data of the child data.
                Attributes inAttr = childData.getAttributes();
                // Decode the child data to get the filled container
                entry = EntryCodec.decodeEntry(inAttr);
                // Get the local url of the file to upload
                String localUrl = childData.getUrl();
                // Create the new uploaded item
                items[i] = new UploadItem(entry);

                // Check for correct params
                if (entry instanceof Content && localUrl != null) {
                    // Insert the local URL in the content
                    Resource resource = new Resource("content");
                    resource.setLocalUrl(localUrl);
                    entry.addResource(resource);
                    // Set the item state to queued, ready to upload
                    items[i].setState(1);
                } else {
                    // The item can't be uploaded. Mark it as failed.
                    items[i].setState(4);
                }
            }

            // The job is created even when every item failed, so the transfer still reports
            // through the normal job path.
            UploadJob uj = new UploadJob(transferId, items, token, accessPointId);
            uj.setTransferJobListener(new UploadJobResponseHandler(action,
                    this));

            // Save the job
            uploadJobHash.put(new Integer(transferId), uj);

            jobManager.addJob(uj);

        } catch (ServiceException se) {
            int result = se.getResult();
            Attributes outAttr = new Attributes();
            outAttr.set("result", Result.toString(result), 0);
            mainData.setAttributes(outAttr);
            // On error the caller is notified here, because no job exists to do it later.
            mainResponseListener.actionCompleteNotify(action);
        }
    }

    /**
     * @see com.sonyericsson.webalbum.action.ActionResponseListener ActionResponseListener#actionCompleteNotify(com.sonyericsson.webalbum.action.Action Action)
     */
    public void actionCompleteNotify(Action action) {
        // Job callbacks are passed on to the listener stored by the latest handleAction call.
        mainResponseListener.actionCompleteNotify(action);
    }

    /**
     * @see com.sonyericsson.webalbum.action.ActionResponseListener ActionResponseListener#actionProgressNotify(com.sonyericsson.webalbum.action.Action Action)
     */
    public void actionProgressNotify(Action action) {
        mainResponseListener.actionProgressNotify(action);
    }
}
