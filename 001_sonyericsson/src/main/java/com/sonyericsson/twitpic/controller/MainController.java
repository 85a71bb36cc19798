package com.sonyericsson.twitpic.controller;

import com.sonyericsson.twitpic.service.config.Config;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionHandlerMap;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.invocation.InvocationAction;
import com.sonyericsson.webalbum.invocation.InvocationHandler;
import com.sonyericsson.webalbum.invocation.InvocationListener;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.CacheUtil;

import javax.microedition.content.Invocation;

/**
 * The controller for the application, controls the flow between different
 * components.
 */
public class MainController implements InvocationListener,
                                       ActionResponseListener {

    /**
     * All three references are set once in the constructor and never reassigned.
     */
    private ApplicationListener appListener;
    private InvocationHandler invocHandler;
    private ActionHandlerMap actionHandlerMap;

    /**
     * Constructs a new MainController object.
     * @param appListener main MIDlet
     * @param invocHandler the InvocationHandler used by
     *        the controller
     * @param actionHandlerMap a map between action names and
     *        action handlers
     */
    public MainController(ApplicationListener appListener,
                         InvocationHandler invocHandler,
                         ActionHandlerMap actionHandlerMap) {
        this.appListener = appListener;
        this.invocHandler = invocHandler;
        this.actionHandlerMap = actionHandlerMap;

        // Set this instance as invocation listener right away
        invocHandler.setInvocationListener(this);
    }


    //--------------------------------------------------------------------
    //                  InvocationListener interface methods
    //--------------------------------------------------------------------


    public void invocationRequestNotify(Invocation invocation) {
        // Each incoming invocation is wrapped as an Action so that handlers never deal with the
        // content handler API directly.
        Action action = new InvocationAction(invocation);
        ActionHandler actionHandler = actionHandlerMap.getHandler(action.getAction());
        String baseDirUrl = action.getMainData().getUrl();
        // Without a handler or a base URL the request cannot be served, so it is finished at once
        // as CANCELLED instead of being left pending.
        if (actionHandler != null && baseDirUrl != null) {
            // The cache directory is set before the handler runs, so handlers can rely on it being
            // initialized.
            initCache(baseDirUrl);
            try {
                actionHandler.handleAction(action, this);
            } catch (Throwable t) {
                Log.warning(new StringBuffer("MainController caught a ")
                            .append(t.getClass().getName())
                            .append(": '").append(t.getMessage())
                            .append("'").toString());
                invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
            }
        } else {
            Log.warning("MainController: actionHandler or baseDirUrl is null");
            invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
        }
    }


    //--------------------------------------------------------------------
    //                  ActionResponseListener interface methods
    //--------------------------------------------------------------------

    public void actionProgressNotify(Action action) {
        // The cast assumes every Action reaching this listener was created by
        // invocationRequestNotify as an InvocationAction.
        invocHandler.reportInvocationProgress(
                ((InvocationAction) action).getInvocation());
    }

    public void actionCompleteNotify(Action action) {
        // Handlers report their own outcome in the result attribute, so the invocation itself is
        // always finished with OK here.
        invocHandler.finishInvocation(
                ((InvocationAction) action).getInvocation(),
                Invocation.OK);
    }

    /**
     * Inactivity shuts down the whole application through the same path as an explicit stop.
     */
    public void inactivityNotify() {
        Log.info(this, "Stopping due to inactivity timeout");
        stop();
    }

    public void start() {
        invocHandler.start();
    }

    /**
     * Stops the controller and shuts down the application.
     */
    public void stop() {
        // The cache is trimmed first while the handler is still running; notifyDestroyed must come
        // last because the MIDlet ends after it.
        CacheUtil.trimCache(Config.getCacheGoalSize());
        invocHandler.stop();
        appListener.notifyDestroyed();
    }

    /**
     * Initializes the cache. This is only done if the cache has not already
     * been initialized. This depends on that the caching folder never changes
     * during a certain session.
     * @param baseDirUrl the base url for the caching directory which
     * will contain a subdirectory called 'cache'.
     */
    private void initCache(final String baseDirUrl) {
        // Only the first invocation sets the cache directory; later base URLs are ignored for the
        // rest of the session.
        if (CacheUtil.getCacheDirUrl() == null) {
            String path = baseDirUrl;
            if (!path.endsWith("/")) {
                path = new StringBuffer(path).append("/").toString();
            }
            CacheUtil.setCacheDirUrl(
                    new StringBuffer(path).append("cache/").toString());
        }
    }

}
