/*
 * Turns an upload action into one queued upload job. handleAction checks the main data: its URL is
 * used as the base directory, "transfer:id" must be numeric and not -1, and a stored OAuth token
 * and secret must exist. It then builds one upload item per child data and adds the job to the
 * JobManager. On any failed check, the result code is written to the main data and the listener is
 * notified at once.
 */
package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.twitpic.model.TwitpicUploadItem;
import com.sonyericsson.twitpic.utils.RMSStorage;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.UploadJobResponseHandler;

/**
 * Handles all incoming upload actions: queues an upload job with one item per child data, each
 * a photo file to post to TwitPic.
 */
public class UploadActionHandler implements ActionHandler {

    /**
     * Shared by every action this handler receives; each valid action adds exactly one job to it.
     */
    private JobManager jobManager;

    /**
     * @param jobManager the JobManager that runs the upload jobs
     */
    public UploadActionHandler(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * {@inheritDoc}
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        ActionData mainData = action.getMainData();
        Attributes mainInAttr = mainData.getAttributes();
        String baseDir = mainData.getUrl();
        try {
            if (baseDir == null) {
                throw new ServiceException(4);
            }
            int transferId;
            try {
                // A missing or non-numeric id raises NumberFormatException, which maps to result
                // 2, the same code as an id of -1.
                transferId = Integer.parseInt(mainInAttr.get("transfer:id"));
            } catch (NumberFormatException nfe) {
                throw new ServiceException(2);
            }
            if (transferId == -1) {
                throw new ServiceException(2);
            }
            RMSStorage rmsStorage = RMSStorage.getRMSStorage();
            String token = rmsStorage.getOAuthToken();
            // Both the token and its secret must be non-empty, though only the token is passed to
            // the job.
            if (token.length() == 0 || rmsStorage.getOAuthTokenSecret().length() == 0) {
                throw new ServiceException(5);
            }

            int count = action.getChildDataCount();
            TwitpicUploadItem[] items = new TwitpicUploadItem[count];
            // Children keep their order, so items[i] always matches child data i.
            for (int i = 0; i < count; i++) {
                ActionData childData = action.getChildData(i);
                Attributes childAttr = childData.getAttributes();
                Entry entry = EntryCodec.decodeEntry(childAttr);
                String localUrl = childData.getUrl();
                items[i] = new TwitpicUploadItem(entry,
                        "true".equalsIgnoreCase(childAttr.get("content:disable-downscaling")));
                // Only a Content entry with a local URL gets a "content" resource pointing at that
                // file and state 1. Any other child, such as one with a null URL, is still queued,
                // but with state 4.
                if (entry instanceof Content && localUrl != null) {
                    Resource resource = new Resource("content");
                    resource.setLocalUrl(localUrl);
                    entry.addResource(resource);
                    items[i].setState(1);
                } else {
                    items[i].setState(4);
                }
            }

            UploadJob job = new UploadJob(transferId, items, token, baseDir);
            // On success the listener is not notified here; it is handed to the job's response
            // handler instead.
            job.setTransferJobListener(new UploadJobResponseHandler(action, responseListener));
            jobManager.addJob(job);
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Upload Action Handler: " + se.getMessage());
            Attributes outAttr = new Attributes();
            outAttr.set("result", Result.toString(se.getResult()), 0);
            mainData.setAttributes(outAttr);
            // After a failure no job is queued, so this is the action's only completion notice.
            responseListener.actionCompleteNotify(action);
        }
    }
}
