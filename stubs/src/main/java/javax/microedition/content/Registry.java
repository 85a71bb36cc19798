/*
 * Stand-in for the phone's JSR-211 Registry (javax.microedition.content), in-process: one server
 * per content handler class name, shared by every class loader of this JVM.
 */
package javax.microedition.content;

import java.util.Hashtable;
import java.util.Vector;

public class Registry {

    private static final Hashtable servers = new Hashtable();
    private static String invokingAuthority;

    private final Vector responses = new Vector();

    private Registry() {
    }

    /** The registry of an invoking application. */
    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    public static ContentHandlerServer getServer(String classname) throws ContentHandlerException {
        synchronized (servers) {
            ContentHandlerServer server = (ContentHandlerServer) servers.get(classname);
            if (server == null) {
                server = new ContentHandlerServer();
                servers.put(classname, server);
            }
            return server;
        }
    }

    /** Tells the stand-in the authority of the invoking application (none by default). */
    public static void setInvokingAuthority(String authority) {
        invokingAuthority = authority;
    }

    /** Queues the invocation for the server whose class name is the invocation's ID. */
    public boolean invoke(Invocation invocation) throws ContentHandlerException {
        invocation.invoker = this;
        invocation.authority = invokingAuthority;
        invocation.setStatus(Invocation.WAITING);
        getServer(invocation.getID()).queue(invocation);
        return false;
    }

    /** The next finished invocation of this invoker, or null. */
    public synchronized Invocation getResponse(boolean wait) {
        // The wait flag is ignored and this never blocks, unlike JSR-211, where true waits for a
        // response.
        if (responses.isEmpty()) {
            return null;
        }
        Invocation response = (Invocation) responses.elementAt(0);
        responses.removeElementAt(0);
        return response;
    }

    synchronized void respond(Invocation invocation) {
        responses.addElement(invocation);
    }
}
