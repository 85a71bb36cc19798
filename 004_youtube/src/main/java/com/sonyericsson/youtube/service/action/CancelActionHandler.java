package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;

/**
 * Cancel Action Handler.
 */
public class CancelActionHandler implements ActionHandler {

    /** Job Manager Controller.*/
    private JobManager jobManager;

    /**
     * Create a new CancelActionHandler object.
     *
     * @param jobManager Job Manager.
     */
    public CancelActionHandler(JobManager jobManager) {

        this.jobManager = jobManager;
    }

    public void handleAction(Action action,
                             ActionResponseListener responseListener) {

        // Result code of the action, 0 on success
        int result = 0;

        // Retrieve the action's main data
        ActionData actionData = action.getMainData();

        // Get the attributes for the action
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();

        String transferIdString = null;

        int transferId = -1;

        // Process the action
        try {
            // Get transfer:id, fail if it does not exist
            transferIdString = inAttr.get("transfer:id");

            // A missing attribute gives code 4, while a blank or non-numeric one gives code 2.
            if (transferIdString == null) {
                throw new ServiceException(4);
            }

            if (transferIdString.trim().length() == 0) {
                throw new ServiceException(2);
            }

            try {
                transferId = Integer.parseInt(transferIdString);
            } catch (NumberFormatException nfe) {
                // transferId is not a number
                throw new ServiceException(2);
            }

            // A false return from cancelJob, for example for an unknown ID, is reported as code 2.
            if (!this.jobManager.cancelJob(transferId)) {
                Log.error("Transfer job cancellation failed.");
                throw new ServiceException(2);
            }

        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Cancel"
                      + " Action Handler: " + se.getMessage());

            // Errors are not thrown on; the code travels in the result attribute and the action
            // still completes.
            result = se.getResult();
        }
        // Place the result in the outgoing data
        outAttr.set("result",
                    Result.toString(result),
                    0);

        // Set the content parts for the returned data
        actionData.setAttributes(outAttr);

        // Notify the received listener that the request was handled
        responseListener.actionCompleteNotify(action);
    }
}
