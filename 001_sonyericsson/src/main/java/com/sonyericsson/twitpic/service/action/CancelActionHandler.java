/*
 * Cancels an upload job by its transfer id: the "transfer:id" attribute is checked and parsed,
 * then passed to the JobManager shared with the upload handler. Each failure becomes a result code
 * instead of an exception. On every path the action's attributes are replaced by a set holding
 * "result" and completion is reported, so the invocation is finished either way.
 */
package com.sonyericsson.twitpic.service.action;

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
 * Handles all incoming cancel actions
 * Corresponds to the TwitPic HTTP API "Cancel an upload" operation
 */
public class CancelActionHandler implements ActionHandler {

    /**
     * The same instance that the MIDlet also gives to the upload handler in its action map.
     */
    private JobManager jobManager;

    /**
     * Constructs a new CancelActionHandler.
     * @param jobManager the JobManager keeping track of the upload jobs.
     */
    public CancelActionHandler(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * {@inheritDoc}
     */
    public void handleAction(Action action,
                             ActionResponseListener responseListener) {
        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();

        String transferIdString = null;
        int transferId = -1;
        try {
            // Get the transfer ID and make sure it's valid
            transferIdString = inAttr.get("transfer:id");
            // A missing id gives code 4, while an empty or all-blank id gives 2.
            if (transferIdString == null) {
                throw new ServiceException(4);
            } else {
                if (transferIdString.trim().length() == 0) {
                    throw new ServiceException(2);
                } else {
                    try {
                        // parseInt does not trim, so " 7" passes the blank check above but still
                        // fails here and gives 2.
                        transferId = Integer.parseInt(transferIdString);
                    } catch (NumberFormatException nfe) {
                        throw new ServiceException(2);
                    }
                }
            }
            // Attempt to cancel the upload transfer
            if (!jobManager.cancelJob(transferId)) {
                Log.error("Transfer job cancellation failed.");
                throw new ServiceException(2);
            }
        } catch (ServiceException se) {
            Log.error(this, new StringBuffer("ServiceException performing Cancel Action Handler: ")
                      .append(se.getMessage()).toString());
            result = se.getResult();
        }
        // Only the result attribute is sent back; the incoming attributes are replaced, not
        // merged.
        outAttr.set("result", Result.toString(result), 0);

        actionData.setAttributes(outAttr);
        // Completion is reported on error too, so MainController finishes the invocation as OK and
        // the client reads the outcome from "result".
        responseListener.actionCompleteNotify(action);
    }

}
