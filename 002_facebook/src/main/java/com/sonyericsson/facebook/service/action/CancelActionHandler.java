/*
 * Cancels a queued transfer job by its id. It reads transfer:id from the main data, parses it as
 * an int and asks the shared JobManager to cancel that job. It then replaces the attributes with a
 * single result and notifies the listener. Each failure becomes a ServiceException inside one try,
 * so the result write and the notification happen once on every path.
 */
package com.sonyericsson.facebook.service.action;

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
 * Implements the logic behind the cancel-action
 */
public class CancelActionHandler implements ActionHandler {

    /** The Job Manager */
    private JobManager jobManager;

    /**
     * Constructor: Cancel Action Handler
     * 
     * @param jobManager WebAlbum's Job Manager
     */
    public CancelActionHandler(JobManager jobManager) {
        // The manager is supplied by the caller, and only jobs held by this same manager can be
        // cancelled here.
        this.jobManager = jobManager;
    }

    /**
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     *      com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Starts at 0 so a successful cancel reports 0 without any further assignment.
        int result = 0;

        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();

        Attributes outAttr = new Attributes();
        String transferIdString = null;
        int transferId = -1;
        try {
            transferIdString = inAttr.get("transfer:id");
            // A missing id gives result 4, and a blank one gives 2.
            if (transferIdString == null) {
                throw new ServiceException(4);
            }
            if (transferIdString.trim().length() == 0) {
                throw new ServiceException(2);
            }

            /* Parse the string into an integer */
            try {
                // parseInt does not trim, so " 7" and "12a" both fail and report result 2, the
                // same as a blank id.
                transferId = Integer.parseInt(transferIdString);
            } catch (NumberFormatException nfe) {
                throw new ServiceException(2);
            }

            /* Cancel the job */
            if (!jobManager.cancelJob(transferId)) {
                // A false return from cancelJob is also reported as result 2, so a bad id and a
                // failed cancel look the same to the caller.
                Log.error("Transfer job cancellation failed.");
                throw new ServiceException(2);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Cancel Action Handler: " + se.getMessage());
            result = se.getResult();
        }

        /* Set the out attributes and notify the response listener */
        outAttr.set("result", Result.toString(result), 0);
        // The input attributes are replaced by an object holding only the result.
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }


}
