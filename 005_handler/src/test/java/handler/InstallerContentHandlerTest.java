/*
 * Checks the installer content handler through its JAD. Test files app.jar and app.jad are written
 * to the emulated c/in folder. Each install() restarts the suite under a given invoking authority
 * and sends one install invocation. A handler on the application manager's logger captures its log
 * lines, which show whether an install ran silently or with prompts. Failures come back as ERROR
 * status with one arg.
 */
package handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import host.Example;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class InstallerContentHandlerTest {

    private static final String JAD = "target/handler.jad";
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly; without it the
     * logger and its handler could be dropped and installs would stay empty.
     */
    private static final Logger AMS = Logger.getLogger("com.sonyericsson.ams.ApplicationManager");
    private static final List<String> installs = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/in");
        dir.mkdirs();
        for (String name : new String[] {"app.jar", "app.jad"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Any content will do: ApplicationManager only reads the file to its end.
                out.write("MIDlet-Name: App\n".getBytes());
            }
        }
        AMS.addHandler(new Handler() {
            public void publish(LogRecord record) {
                installs.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
    }

    private static Invocation install(String authority, String url, String... args) throws Exception {
        // Null sets no authority; silent mode depends on this name.
        Registry.setInvokingAuthority(authority);
        Example.start(JAD);
        MIDlet handler = MIDletBridge.getCurrentMIDlet();
        Invocation response = Example.send(JAD, "install", url, args, 20000);
        // the handler ends itself after its request; that end must not meet the next start
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == handler; i++) {
            // Gives up after 200 rounds of 50 ms, 10 seconds.
            Thread.sleep(50);
        }
        return response;
    }

    @Test
    public void installsJarAndJad() throws Exception {
        assertEquals(Invocation.OK, install(null, "file:///c/in/app.jar").getStatus());
        assertEquals(Invocation.OK, install(null, "file:///c/in/app.jad").getStatus());
    }

    @Test
    public void errorsAndSilentMode() throws Exception {
        Invocation response = install(null, "file:///c/in/app.txt");
        assertEquals(Invocation.ERROR, response.getStatus());
        assertArrayEquals(new String[] {"Invalid URL"}, response.getArgs());
        // The missing file cannot be opened, so the install fails with 906.
        response = install(null, "file:///c/in/missing.jar");
        assertEquals(Invocation.ERROR, response.getStatus());
        assertArrayEquals(new String[] {"906"}, response.getArgs());

        // Cleared because earlier installs, in this test or in the other one, also logged.
        installs.clear();
        // Only this call is silent: exactly the authority Sony Ericsson with mode SILENT. No
        // authority, another name, a name merely containing Sony Ericsson, or Mode without a value
        // all prompt.
        install("Sony Ericsson", "file:///c/in/app.jar", "mode", "SILENT");
        install(null, "file:///c/in/app.jar", "Mode", "Silent");
        install("Another Vendor", "file:///c/in/app.jar", "Mode", "Silent");
        install("Not Sony Ericsson", "file:///c/in/app.jar", "Mode", "Silent");
        install("Sony Ericsson", "file:///c/in/app.jar", "Mode");
        assertEquals(List.of("installed file:///c/in/app.jar silently",
                "installed file:///c/in/app.jar with prompts",
                "installed file:///c/in/app.jar with prompts",
                "installed file:///c/in/app.jar with prompts",
                "installed file:///c/in/app.jar with prompts"), installs);
    }
}
