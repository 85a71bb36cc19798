/*
 * Stand-in for the host application's part: starts a suite from its JAD in MicroEmulator's
 * Headless, sends it one invocation and prints the response's status, URL and args.
 * Usage: Example [--authority NAME] <suite.jad> <action> <url> [arg ...]
 */
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.log.StdOutAppender;

public class Example {

    private static final String[] STATUS = {"", "INIT", "ACTIVE", "WAITING", "HOLD", "OK", "CANCELLED",
        "ERROR"};

    private static final String[] SAX = {"org.xml.sax.Attributes", "org.xml.sax.SAXException",
        "org.xml.sax.helpers.DefaultHandler"};

    public static void main(String[] argv) throws Exception {
        int first = 0;
        if (argv.length > 1 && argv[0].equals("--authority")) {
            Registry.setInvokingAuthority(argv[1]);
            first = 2;
        }
        String[] args = new String[argv.length - first - 3];
        System.arraycopy(argv, first + 3, args, 0, args.length);
        StdOutAppender.enabled = false;
        start(argv[first]);
        Invocation response = send(argv[first], argv[first + 1], argv[first + 2], args, 60000);
        if (response == null) {
            System.out.println("no response");
        } else {
            System.out.println(STATUS[response.getStatus()]);
            System.out.println(response.getURL());
            for (int i = 0; i < response.getArgs().length; i++) {
                System.out.println(response.getArgs()[i]);
            }
        }
        System.exit(0);
    }

    /** Starts the suite of the JAD in MicroEmulator; its MIDlet then runs in threads of its own. */
    public static void start(String jad) {
        PhoneHttp.register();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "delegating", jad});
        // MicroEmulator has no JSR-172: the MIDlet takes the JDK's SAX classes as they are.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null && midlet.getClass().getClassLoader() instanceof MIDletClassLoader) {
            for (String name : SAX) {
                ((MIDletClassLoader) midlet.getClass().getClassLoader()).disableClassPreporcessing(name);
            }
        }
    }

    /** Sends one invocation to the suite's content handler; null if none came back in time. */
    public static Invocation send(String jad, String action, String url, String[] args, long timeoutMs)
            throws IOException, InterruptedException {
        Invocation invocation = new Invocation(url, null, handlerClass(jad));
        invocation.setAction(action);
        invocation.setArgs(args);
        Registry registry = Registry.getRegistry(Example.class.getName());
        registry.invoke(invocation);
        long end = System.currentTimeMillis() + timeoutMs;
        Invocation response = registry.getResponse(false);
        while (response == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            response = registry.getResponse(false);
        }
        return response;
    }

    /** The class that the JAD registers as its content handler. */
    private static String handlerClass(String jad) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(jad));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("MicroEdition-Handler-1:")) {
                    return line.substring(line.indexOf(':') + 1).split(",")[0].trim();
                }
            }
        } finally {
            reader.close();
        }
        throw new IOException("no content handler in " + jad);
    }
}
