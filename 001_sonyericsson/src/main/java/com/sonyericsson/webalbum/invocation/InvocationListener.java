package com.sonyericsson.webalbum.invocation;

import javax.microedition.content.Invocation;

/**
 * Told of each invocation request, and when nothing happened for the inactivity timeout.
 */
public interface InvocationListener {

    /**
     * Runs on the handler's request thread; the request stays pending until finishInvocation is
     * called for it.
     */
    public void invocationRequestNotify(Invocation invocation);

    /**
     * Runs on the timer thread, after the handler has stopped.
     */
    public void inactivityNotify();
}
