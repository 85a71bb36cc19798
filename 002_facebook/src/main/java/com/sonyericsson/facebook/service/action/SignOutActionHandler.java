package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.utils.RMSAuth;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.CacheUtil;

/**
 * Handler for Sign-out Action.
 * 
 * <h3>Expected Output to the Action</h3>
 * <ul>
 * <li>Action</li>
 * <ul>
 * <li>Data #1
 * <ul>
 * <li>attr: "result", value: "<result integer>"</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 * 
 */
public class SignOutActionHandler implements ActionHandler {

    /** Class-specific RMSAuth Instance. */
    private RMSAuth rmsAuth;

    /**
     * This method handles the Signing out of the User, it updates
     * the db and clears the cache.
     * 
     * @param action Action updated with the expected values.
     * @param responseListener listener notified when the action is complete.
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Every path through the try either sets 0 or takes the exception's result, so 12 is never
        // returned.
        int result = 12;
        ActionData actionData = action.getMainData();
        // List of output attributes.
        Attributes outAttr = new Attributes();
        try {
            rmsAuth = RMSAuth.getRMSAuth();
            // Deleting all record sets
            rmsAuth.delete();
            // A limit of 0 trims the whole cache, so no cached data of the signed-out user is
            // left.
            CacheUtil.trimCache(0);
            result = 0;
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Sign-out Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        outAttr.set("result", Result.toString(result), 0);

        actionData.setAttributes(outAttr);
        // Called once whether sign-out succeeded or failed.
        responseListener.actionCompleteNotify(action);
    }
}
