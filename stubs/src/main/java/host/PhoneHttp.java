/*
 * Stand-in for the phone's HTTP and HTTPS connections: MicroEmulator's, except that, as on a
 * MIDP phone, only GET, POST and HEAD are taken as request methods, a response with an error
 * status still gives its body, and an access point chosen in the URL is dropped from it.
 */
package host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class PhoneHttp implements ConnectorDelegate {

    /** Serves the http and https schemes of the emulated phone from now on. */
    public static void register() {
        ImplFactory.registerGCF("http", new PhoneHttp());
        ImplFactory.registerGCF("https", new PhoneHttp());
    }

    public Connection open(String name) throws IOException {
        return open(name, Connector.READ_WRITE, false);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        // An access point chosen in the URL (";nokia_apnid=<id>", see IAPInfo) is this machine's network.
        int accessPoint = name.indexOf(";nokia_apnid=");
        if (accessPoint >= 0) {
            name = name.substring(0, accessPoint);
        }
        return new PhoneConnection().openConnection(name, mode, timeouts);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        return new DataInputStream(openInputStream(name));
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        return new DataOutputStream(openOutputStream(name));
    }

    public InputStream openInputStream(String name) throws IOException {
        return ((PhoneConnection) open(name)).openInputStream();
    }

    public OutputStream openOutputStream(String name) throws IOException {
        return ((PhoneConnection) open(name)).openOutputStream();
    }

    static class PhoneConnection extends org.microemu.cldc.https.Connection {

        public void setRequestMethod(String method) throws IOException {
            if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
                throw new IOException("method " + method + " not supported");
            }
            super.setRequestMethod(method);
        }

        public InputStream openInputStream() throws IOException {
            try {
                return super.openInputStream();
            } catch (IOException e) {
                InputStream error = ((HttpURLConnection) cn).getErrorStream();
                if (error == null) {
                    throw e;
                }
                return error;
            }
        }
    }
}
