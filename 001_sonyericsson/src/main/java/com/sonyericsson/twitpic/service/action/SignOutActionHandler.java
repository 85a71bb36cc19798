/*
 * Signs the user out by deleting the stored account from RMS and trimming the cache to a goal size
 * of 0, then answers with a "result" attribute only. Any attributes the action carried are
 * replaced by that single one.
 */
package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.twitpic.utils.RMSStorage;

/**
 * SignOutActionHandler responsible for removing authentication data from the RMS.
 */
public class SignOutActionHandler implements ActionHandler {


    private RMSStorage rmsStorage;

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction
     * (com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Overwritten on each path that returns normally: by 0 once both steps finish, or by the
        // exception's code.
        int result = 12;
        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes();

        try {
            rmsStorage = RMSStorage.getRMSStorage();
            // The delete runs first, so a failure there skips the cache trim.
            rmsStorage.delete();
            CacheUtil.trimCache(0);
            result = 0;

        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Sign-out Action Handler: " + se.getMessage());
            result = se.getResult();
        }

        // add response code
        outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
        actionData.setAttributes(outAttr);

        responseListener.actionCompleteNotify(action);
    }

}
