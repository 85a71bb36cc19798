package com.sonyericsson.webalbum.invocation;

import com.sonyericsson.webalbum.log.Log;

import java.util.Timer;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;

/**
 * Takes the invocation requests from the content handler server on a thread of its own, hands
 * them to the listener and finishes them. When no request has been pending for the timeout,
 * the listener is told of the inactivity.
 */
public class InvocationHandler implements Runnable {

    /** State once stopped. */
    static final int STOPPED = 3;

    ContentHandlerServer handler;

    InvocationListener listener;

    int pendingRequests = 0;

    /**
     * Starts at 0; only STOPPED is ever tested.
     */
    private int state = 0;

    private int timeout;

    /**
     * Once stop() cancels it, it cannot schedule again, so a stopped handler cannot be started
     * again.
     */
    private Timer timer = new Timer();

    private InactivityTask inactivityTask;

    /**
     * @param handler the content handler server to take requests from
     * @param timeout the inactivity timeout in milliseconds
     */
    public InvocationHandler(ContentHandlerServer handler, int timeout) {
        this.handler = handler;
        this.timeout = timeout;
    }

    public void setInvocationListener(InvocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts taking requests, and the inactivity timer.
     */
    public synchronized void start() {
        // Armed before the thread starts, so the listener is told of inactivity even if no request
        // ever comes.
        scheduleInactivity();
        new Thread(this).start();
    }

    public void run() {
        while (getState() != STOPPED) {
            // Blocks until a request comes; null, e.g. after cancelGetRequest, sends the loop back
            // to recheck the state.
            Invocation invocation = handler.getRequest(true);
            if (invocation == null) {
                continue;
            }
            // Counted and the timer cancelled under the lock, so the inactivity task cannot fire
            // while this request is pending.
            synchronized (this) {
                pendingRequests++;
                if (inactivityTask != null) {
                    inactivityTask.cancel();
                    inactivityTask = null;
                }
            }
            Log.info(this, "request: " + invocation.getAction());
            // Called outside the lock, so the listener may call finishInvocation from here or any
            // other thread.
            listener.invocationRequestNotify(invocation);
        }
    }

    /**
     * Finishes an invocation once; a second call for it is ignored.
     * @param invocation the invocation
     * @param status the status to finish it with
     */
    public synchronized void finishInvocation(Invocation invocation, int status) {
        // Only an ACTIVE or HOLD invocation is finished, so pendingRequests drops once per
        // request.
        if (invocation.getStatus() != Invocation.ACTIVE && invocation.getStatus() != Invocation.HOLD) {
            Log.warning("InvocationHandler: invocation already finished");
            return;
        }
        Log.info(this, "finishing " + invocation.getAction() + " with status " + status);
        handler.finish(invocation, status);
        pendingRequests--;
        // No new timer after stop, whose timer is cancelled.
        if (pendingRequests == 0 && state != STOPPED) {
            scheduleInactivity();
        }
    }

    /**
     * Reports the progress written into the invocation; JSR-211 has no intermediate response,
     * so it is only logged.
     * @param invocation the invocation
     */
    public void reportInvocationProgress(Invocation invocation) {
        Log.trace(this, "progress of " + invocation.getAction());
    }

    /**
     * Stops taking requests.
     */
    public synchronized void stop() {
        if (state != STOPPED) {
            setState(STOPPED);
            handler.cancelGetRequest();
        }
        timer.cancel();
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Synchronized so the request thread sees a STOPPED set by another thread.
     */
    private synchronized int getState() {
        return state;
    }

    private void scheduleInactivity() {
        inactivityTask = new InactivityTask(this);
        // timeout must not be negative, or Timer.schedule throws IllegalArgumentException.
        timer.schedule(inactivityTask, timeout);
    }
}
