/*
 * Turns an upload action into an UploadJob. It checks the base directory, the stored auth token
 * and the numeric "transfer:id", then builds one PicasaUploadItem per child data entry and queues
 * the job on the JobManager. Any failed check raises a ServiceException, which is caught here and
 * reported at once as the action's result. On success, the listener is only handed to the job's
 * UploadJobResponseHandler.
 */
package com.sonyericsson.picasaweb.service.action;

import com.sonyericsson.picasaweb.model.PicasaUploadItem;
import com.sonyericsson.picasaweb.service.Database;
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
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.UploadJobResponseHandler;

/**
 * UploadActionHandler
 */
public class UploadActionHandler
                                  implements ActionHandler {

    private Database database;
    private JobManager jobManager;

    /**
     * Create UploadActionHandler
     * @param database
     * @param jobManager
     */
    public UploadActionHandler(Database database,
                               JobManager jobManager) {
        this.database = database;
        this.jobManager = jobManager;
    }

    /**
     * @see ActionHandler#handleAction(Action,ActionResponseListener)
     */
    public void handleAction(Action action,
            ActionResponseListener responseListener) {

        ActionData mainData = action.getMainData();
        Attributes mainInAttr = mainData.getAttributes();

        String baseDir = mainData.getUrl();
        // getAuthUser never returns null, because Database builds an AuthUser from the stored
        // record when none is cached, so only the token itself needs checking.
        String authToken = database.getAuthUser().getAuthToken();
        String disableDownscalingString = null;
        boolean disableDownscaling = false;

        try {

            int transferId = 0;
            int count = action.getChildDataCount();
            PicasaUploadItem[] items = new PicasaUploadItem[count];

            if (baseDir == null) {
                throw new ServiceException(4);
            }

            if (authToken == null) {
                throw new ServiceException(5);
            }

            // Integer.parseInt throws NumberFormatException both for a missing (null) attribute
            // and for non-numeric text, so both cases map to result 2.
            try {
                transferId = Integer.parseInt(mainInAttr
                        .get("transfer:id"));
            } catch (NumberFormatException nfe) {
                throw new ServiceException(2);
            }

            for (int i = 0; i < count; i++) {
                ActionData childData = action.getChildData(i);
                Attributes childAttr = childData.getAttributes();

                // The flag is reset for each child. Any value other than "true" in any letter
                // case, including an absent attribute, leaves it false: "TRUE" disables
                // downscaling and "yes" does not.
                disableDownscaling = false;
                disableDownscalingString =
                    childAttr.get("content:disable-downscaling");
                if ((disableDownscalingString != null) &&
                        disableDownscalingString.equalsIgnoreCase(
                            "true")) {
                    disableDownscaling = true;
                }

                Entry entry = EntryCodec.decodeEntry(childData
                        .getAttributes());

                String localUrl = childData.getUrl();

                items[i] = new PicasaUploadItem(entry, disableDownscaling);

                // Only Content entries with a local file get a "content" resource pointing at that
                // file and state 1. Every other child still stays in the array, but with state 4.
                if (entry instanceof Content && localUrl != null) {
                    Resource resource = new Resource("content");
                    resource.setLocalUrl(localUrl);
                    entry.addResource(resource);
                    items[i].setState(1);
                } else {
                    items[i].setState(4);
                }
            }

            UploadJob uj = new UploadJob(transferId, items,
                    authToken, baseDir);
            uj.setTransferJobListener(
                    new UploadJobResponseHandler(action, responseListener));
            jobManager.addJob(uj);

        } catch (ServiceException se) {
            // The checks run in order, so when both baseDir and the token are missing the result
            // is 4. The reply replaces the incoming main attributes.
            int result = se.getResult();
            Attributes outAttr = new Attributes();
            outAttr.set("result", Result.toString(result),
                    0);
            mainData.setAttributes(outAttr);
            responseListener.actionCompleteNotify(action);
        }
    }

}
