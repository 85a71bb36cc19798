/*
 * A TimerTask that, when it fires, checks whether the invocation handler has any pending requests
 * and, if none, stops it, cancels its get request and tells its listener about the inactivity.
 */
package com.sonyericsson.webalbum.invocation;

import com.sonyericsson.webalbum.log.Log;

import java.util.TimerTask;

/**
 * Inactivity timer implementation.
 */
class InactivityTask extends TimerTask {
    /**
     * InvocationHandler object.
     */
    final InvocationHandler invocationHandler;

    InactivityTask(InvocationHandler invocationHandler) {
        this.invocationHandler = invocationHandler;
    }

    public void run() {
        // Holding the handler's monitor keeps pendingRequests from changing between the check and
        // the stop steps in any code that also synchronizes on the handler.
        synchronized (invocationHandler) {
            if (invocationHandler.pendingRequests == 0) {
                Log.info("InvocationHandler: Inactivity!");
                // No pending requests: finalize and notify the listener
                invocationHandler.setState(InvocationHandler.STOPPED);
                invocationHandler.handler.cancelGetRequest();
                invocationHandler.listener.inactivityNotify();
            }
        }
    }
}
