/*
 * Signs out synchronously by clearing the stored credentials and the cache, then completes the
 * action with a result attribute that is always 0.
 */
package com.sonyericsson.picasaweb.service.action;

import com.sonyericsson.picasaweb.service.Database;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.util.CacheUtil;

/**
 * Signs the user out: clears the stored token and the cache.
 */
public class SignOutActionHandler implements ActionHandler {

    private Database database;

    /**
     * Create SignOutActionHandler
     */
    public SignOutActionHandler(Database database) {
        this.database = database;
    }

    /**
     * @see ActionHandler#handleAction(Action,ActionResponseListener)
     */
    public void handleAction(Action action,
            ActionResponseListener responseListener) {

        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes();

        // Passing null makes Database write an empty record and drop its cached AuthUser, so the
        // next lookup reloads from the record store.
        database.setAuthUser(null);
        // Uses a goal of 0, where the inactivity path uses the configured goal size.
        CacheUtil.trimCache(0);

        outAttr.set("result", Result.toString(result),
                0);
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);

    }
}
