/*
 * Stand-in for the phone's JSR-211 ContentHandlerServer (javax.microedition.content), in-process:
 * the queue of invocations sent to one content handler class.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {

    private final Vector requests = new Vector();
    private RequestListener listener;
    /** Counts cancelGetRequest calls, so that only the calls waiting at that time return. */
    private int cancels;

    ContentHandlerServer() {
    }

    /** Takes the next request, waiting for one if asked to, until cancelGetRequest. */
    public synchronized Invocation getRequest(boolean wait) {
        int cancelsBefore = cancels;
        while (wait && requests.isEmpty() && cancels == cancelsBefore) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        if (requests.isEmpty()) {
            return null;
        }
        Invocation invocation = (Invocation) requests.elementAt(0);
        requests.removeElementAt(0);
        invocation.setStatus(Invocation.ACTIVE);
        return invocation;
    }

    public synchronized void cancelGetRequest() {
        cancels++;
        notifyAll();
    }

    /** Ends a request; it becomes the invoker's response. */
    public boolean finish(Invocation invocation, int status) {
        synchronized (invocation) {
            if (invocation.getStatus() != Invocation.ACTIVE && invocation.getStatus() != Invocation.HOLD) {
                throw new IllegalStateException("invocation is not active");
            }
            if (status != Invocation.OK && status != Invocation.CANCELLED && status != Invocation.ERROR) {
                throw new IllegalArgumentException("status " + status);
            }
            invocation.setStatus(status);
        }
        invocation.invoker.respond(invocation);
        // This is always false here; in JSR-211, true means the handler must exit first.
        return false;
    }

    public void setListener(RequestListener listener) {
        boolean waiting;
        synchronized (this) {
            this.listener = listener;
            waiting = !requests.isEmpty();
        }
        if (listener != null && waiting) {
            listener.invocationRequestNotify(this);
        }
    }

    void queue(Invocation invocation) {
        RequestListener toTell;
        synchronized (this) {
            requests.addElement(invocation);
            notifyAll();
            toTell = listener;
        }
        if (toTell != null) {
            toTell.invocationRequestNotify(this);
        }
    }
}
