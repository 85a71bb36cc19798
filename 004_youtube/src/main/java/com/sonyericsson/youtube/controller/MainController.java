package com.sonyericsson.youtube.controller;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionHandlerMap;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.invocation.InvocationAction;
import com.sonyericsson.webalbum.invocation.InvocationHandler;
import com.sonyericsson.webalbum.invocation.InvocationListener;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.youtube.service.config.Config;

import javax.microedition.content.Invocation;

/**
 * Main Controller Logic.
 */
public class MainController implements InvocationListener, ActionResponseListener {

    private ApplicationListener appListener;

    private InvocationHandler invocHandler;

    private ActionHandlerMap actionHandlerMap;

    /**
     * Creates a new controller object.
     *
     * @param appListener the main midlet/application,
     *        which implements the ApplicationListener interface
     * @param invocHandler handles content handler invocations
     * @param actionHandlerMap provides the correct handlers
     *        for the requested actions
     */
    public MainController(ApplicationListener appListener,
                          InvocationHandler invocHandler,
                          ActionHandlerMap actionHandlerMap) {

        this.appListener = appListener;
        this.invocHandler = invocHandler;
        this.actionHandlerMap = actionHandlerMap;

        // Register ourselves as the invocation listener
        invocHandler.setInvocationListener(this);
    }

    /**
     * Receives notification of a new inbound Invocation. Passes the
     * request to the {@link ActionHandler} that has been registered for the
     * action service, and the {@link InvocationHandler} that
     * will handle the request. The handler will indicate completion of the
     * Invocation at the appropriate time.
     *
     * @param invocation the newly received <code>Invocation</code>.
     *        The status will indicate that the content hub
     *        has requested an action from this server.
     */
    public void invocationRequestNotify(Invocation invocation) {

        // Wrap the invocation in our abstract action wrapper component
        Action action = new InvocationAction(invocation);

        // Find the appropriate action handler for the requested action
        ActionHandler actionHandler = actionHandlerMap.getHandler(
                action.getAction());

        // Get the base directory URL from the action's main data
        String baseDirUrl = action.getMainData().getUrl();

        // Both the handler and the base directory URL must be present; otherwise the invocation is
        // cancelled at once, so no request is left open without an answer.
        if (actionHandler != null && baseDirUrl != null) {

            // The cache directory is set before the handler runs, because handlers may read or
            // write cached responses.
            initCache(baseDirUrl);

            // Any Throwable from the handler is caught so that one failing action cannot leave its
            // invocation unfinished; the invocation is then cancelled.
            try {

                // Call the handler
                actionHandler.handleAction(action, this);

            } catch (Throwable t) {

                // unexpected problem caught (thrown by the handler)
                Log.warning("MainController caught a " + t.getClass().getName()
                            + ": '" + t.getMessage() + "'");

                // Finish the invocation as if the action could not be
                // handled by our service.
                invocHandler.finishInvocation(invocation,
                                              Invocation.CANCELLED);
            }
        } else {

            Log.warning("MainController: actionHandler or baseDirUrl is null");

            // Finish the invocation to avoid uncompleted invocation process
            invocHandler.finishInvocation(invocation,
                                              Invocation.CANCELLED);
        }
    }

    /**
     * Reports a progress event from handling of an Action.
     *
     * @param action the <code>Action</code> for which there has
     *        been intermediate progress. The status will indicate that the
     *        content hub has requested an action from this server.
     */
    public void actionProgressNotify(Action action) {
        // The cast assumes every Action passed back here is the InvocationAction built in
        // invocationRequestNotify; any other Action type would throw ClassCastException.
        invocHandler.reportInvocationProgress(
                ((InvocationAction) action).getInvocation());
    }

    /**
     * Reports completion of handling of an {@link Action}.
     *
     * @param action the <code>Action</code> for which handling
     *        has been completed. The status will indicate that the
     *        content hub has requested an action from this server.
     */
    public void actionCompleteNotify(Action action) {
        // Handlers report completion through this call, so the invocation is finished as OK even
        // when the result attribute carries an error code.
        invocHandler.finishInvocation(((InvocationAction) action).getInvocation(),
                                      Invocation.OK);
    }

    /**
     * Stops the controller when the inactivity timeout is reached.
     */
    public void inactivityNotify() {

        Log.info(this, "Stopping due to inactivity timeout");
        this.stop();
    }

    /**
     * Tells the handler to start processing invocations.
     * The method should be called when the servers MIDlet enter
     * the active state.
     */
    public void start() {
        invocHandler.start();
    }

    /**
     * Stops the handler from processing invocations.
     * The method should be called before terminating the service.
     * This method also calls ApplicationListener.notifyDestroyed()
     */
    public void stop() {
        // The cache is trimmed before invocation handling stops, so shutting down also bounds the
        // cache to the configured goal size.
        CacheUtil.trimCache(Config.getCacheGoalSize());
        invocHandler.stop();
        // This is the last step; the application must not be told it is destroyed before the
        // handler has stopped.
        appListener.notifyDestroyed();
    }

    /**
     * Initialize the cache dir URL.
     * @param baseDirUrl Base url from action
     */
    private void initCache(String baseDirUrl) {

        // Only the first invocation sets the cache location, so later invocations with other base
        // URLs keep the first one.
        if (CacheUtil.getCacheDirUrl() == null) {
            // don't init cache dir URL more than one time
            if (!baseDirUrl.endsWith("/")) {
                baseDirUrl = baseDirUrl + "/";
            }
            CacheUtil.setCacheDirUrl(baseDirUrl + "cache/");
        }
    }
}
