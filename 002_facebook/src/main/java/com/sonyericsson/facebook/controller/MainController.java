package com.sonyericsson.facebook.controller;

import com.sonyericsson.facebook.service.config.Config;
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
 * Main controller.
 */
public class MainController
	implements InvocationListener, ActionResponseListener {

	/**
	 * Receives notifyDestroyed() at the end of stop(), so whichever path stops the controller also
	 * ends the application.
	 */
	private ApplicationListener appListener;
	private InvocationHandler invocHandler;
	private ActionHandlerMap actionHandlerMap;

	public MainController(ApplicationListener appListener,
			InvocationHandler invocHandler, ActionHandlerMap actionHandlerMap) {
		this.appListener = appListener;
		this.invocHandler = invocHandler;
		this.actionHandlerMap = actionHandlerMap;
		// Registering here means invocations can reach this controller as soon as the handler is
		// started; start() must follow construction.
		this.invocHandler.setInvocationListener(this);
	}

	/**
	 * @see InvocationListener
	 */
	public void invocationRequestNotify(Invocation invocation) {

		// Every outcome below ends the invocation as CANCELLED or leaves it to the handler, which
		// answers through actionCompleteNotify.
		Action action = new InvocationAction(invocation);
		ActionHandler actionHandler = actionHandlerMap.getHandler(action
				.getAction());
		String baseDirUrl = action.getMainData().getUrl();
		// The cache directory is derived from the request's URL, so a request without a URL or
		// with an unknown action is finished as CANCELLED and never handled.
		if (actionHandler != null && baseDirUrl != null) {
			// Create cache dir from base dir.
			initCache(baseDirUrl);
			try {
				// Let the handler handle the action.
				actionHandler.handleAction(action, this);
			} catch (Throwable t) {
				Log.warning("MainController caught a " + t.getClass().getName()
						+ ": '" + t.getMessage() + "'");
				invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
			}
		} else {
			Log.warning("MainController: actionHandler or baseDirUrl is null");
			invocHandler.finishInvocation(invocation, Invocation.CANCELLED);
		}
	}

	/**
	 * @see ActionResponseListener
	 */
	public void actionProgressNotify(Action action) {
		// The cast holds because invocationRequestNotify only ever passes InvocationAction
		// instances to handlers.
		invocHandler.reportInvocationProgress(((InvocationAction) action)
				.getInvocation());
	}

	/**
	 * @see ActionResponseListener
	 */
	public void actionCompleteNotify(Action action) {
		invocHandler.finishInvocation(((InvocationAction) action)
				.getInvocation(), Invocation.OK);
	}

	public void inactivityNotify() {
		Log.info(this, "Stopping due to inactivity timeout");
		stop();
	}

	public void start() {
		invocHandler.start();
	}

	/**
	 * Order matters: the cache is trimmed while the app is still alive, then invocations stop, and
	 * only then is the application told it is destroyed.
	 */
	public void stop() {
		CacheUtil.trimCache(Config.getCacheGoalSize());
		invocHandler.stop();
		appListener.notifyDestroyed();
	}

	/**
	 * Sets the cache url unless it's already set.
	 * 
	 * @param baseDirUrl
	 *            the base directory url used to create the cache url when not
	 *            set.
	 */
	private void initCache(String baseDirUrl) {
		// Set cache url unless it's already been set.
		if (CacheUtil.getCacheDirUrl() == null) {
			if (!baseDirUrl.endsWith("/")) {
				baseDirUrl += "/";
			}
			CacheUtil.setCacheDirUrl(baseDirUrl + "cache/");
		}
	}
}
