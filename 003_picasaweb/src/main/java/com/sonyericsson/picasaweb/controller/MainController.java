/*
 * Bridges content-handler invocations to action handlers. The constructor registers the controller
 * as the invocation handler's listener, so requests arrive in invocationRequestNotify. That method
 * wraps each Invocation in an InvocationAction, looks up a handler by the action's name, prepares
 * the cache directory and runs the handler with the controller as its response listener. Handlers
 * report back through actionCompleteNotify and actionProgressNotify, which unwrap the Invocation
 * and either finish it or report its progress. start and stop drive the invocation handler, and
 * stop also tells the application listener to destroy the application.
 */
package com.sonyericsson.picasaweb.controller;

import com.sonyericsson.picasaweb.service.config.Config;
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
 * Receives invocations from the InvocationHandler, dispatches them to the
 * matching handler of the ActionHandlerMap and finishes the invocations
 * when the actions complete.
 */
public class MainController implements InvocationListener,
                                       ActionResponseListener {

    private ApplicationListener appListener;
    private InvocationHandler invocHandler;
    private ActionHandlerMap actionHandlerMap;

    /**
     * @param appListener
     * @param invocHandler
     * @param actionHandlerMap
     */
    public MainController(ApplicationListener appListener,
                          InvocationHandler invocHandler,
                          ActionHandlerMap actionHandlerMap) {
        this.appListener = appListener;
        this.invocHandler = invocHandler;
        this.actionHandlerMap = actionHandlerMap;
        invocHandler.setInvocationListener(this);
    }

    private void initCache(String dirUrl) {
        String cacheDirUrl = CacheUtil.getCacheDirUrl();
        if (cacheDirUrl == null) {
            if (!dirUrl.endsWith("/")) {
                dirUrl = new StringBuffer(dirUrl).append("/").toString();
            }
            cacheDirUrl = new StringBuffer(dirUrl).append("cache/").toString();
            CacheUtil.setCacheDirUrl(cacheDirUrl);
        }
    }

    /**
     * Start the framework.
     */
    public void start() {
        Log.info(this, "Started");
        invocHandler.start();
    }

    /**
     * Stop the framework.
     */
    public void stop() {
        Log.info(this, "Stopped");

        invocHandler.stop();
        appListener.notifyDestroyed();
    }

    /**
     * Called when inactivity is reported; trims the cache and stops the
     * framework.
     */
    public void inactivityNotify() {
        Log.info(this, "Inactivity reported, stopping");
        // Trims the cache down to the configured goal size before stopping, whereas sign-out trims
        // with a goal of 0.
        CacheUtil.trimCache(Config.getCacheGoalSize());
        stop();
    }

    /**
     * @see InvocationListener#invocationRequestNotify(Invocation)
     */
    public void invocationRequestNotify(Invocation invocation) {
        Action action = new InvocationAction(invocation);

        ActionHandler actionHandler = actionHandlerMap.getHandler(
                action.getAction());

        String dirUrl = action.getMainData().getUrl();
        // An unknown action or a main data item without a URL finishes at once as cancelled, and
        // the cache is not touched.
        if (actionHandler == null || dirUrl == null) {
            invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
        } else {
            initCache(dirUrl);
            try {
                // The handler may complete synchronously inside this call, as
                // CapabilitiesActionHandler does. Anything it throws cancels the invocation here
                // instead of propagating to the invocation handler.
                actionHandler.handleAction(action, this);
            } catch (Throwable t) {
                Log.warning(new StringBuffer(
                        "MainController caught a ").append(t.getClass()
                        .getName()).append(": '").append(t.getMessage())
                        .append("'").toString());
                invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
            }
        }
    }

    /**
     * @see ActionResponseListener#actionCompleteNotify(Action)
     */
    public void actionCompleteNotify(Action action) {
        // The cast holds for actions built in invocationRequestNotify. The invocation finishes as
        // OK whatever "result" value the handler wrote into the action's attributes.
        InvocationAction invocAction = (InvocationAction)action;
        invocHandler.finishInvocation(invocAction.getInvocation(), Invocation.OK);
    }

    public void actionProgressNotify(Action action) {

        // Progress only forwards the invocation and does not read the action's attributes.
        InvocationAction invocAction = (InvocationAction)action;
        invocHandler.reportInvocationProgress(invocAction.getInvocation());
    }
}
