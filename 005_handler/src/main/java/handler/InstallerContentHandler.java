package handler;

import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.UserCancelledException;

import java.util.Vector;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class can be used to install applications as a content handler
 */
public class InstallerContentHandler extends MIDlet implements RequestListener,
                                                               Runnable {
  /** Vector to contain invocation requests */
  private Vector iInvocationQueue = new Vector();
  /** Content handler server */
  private ContentHandlerServer iServer;
  /** Thread object for performing installations */
  private Thread iInstallerThread;

  // constants
  private final String JAR_EXTENSION = ".jar";
  private final String JAD_EXTENSION = ".jad";
  private final String INVALID_URL = "Invalid URL";
  private final String MANUFACTURER_AUTHORITY = "Sony Ericsson";
  private final String MODE_KEY = "Mode";
  private final String SILENT_VALUE = "Silent";

  /**
   * Constructor
   */
  public InstallerContentHandler() {
    try {
      // If registration fails, iServer stays null and no listener is set, so no requests are
      // delivered.
      iServer = Registry.getServer("handler.InstallerContentHandler");
      iServer.setListener(this);
    } catch (ContentHandlerException e) {
      System.err.println("Unable to initialize the server.");
    }
  }

  /**
   * @see MIDlet#destroyApp(boolean)
   */
  protected void destroyApp(boolean unconditional) {
    // Clearing the listener stops further request notifications after destroy.
    if (iServer != null) {
      iServer.setListener(null);
    }
    notifyDestroyed();
  }

  /**
   * @see MIDlet#pauseApp()
   */
  protected void pauseApp() {
  }

  /**
   * @see MIDlet#startApp()
   */
  protected void startApp() throws MIDletStateChangeException {
  }

  /**
   * Launch installer and install an application
   */
  public void run() {
    boolean silentMode;
    boolean manufacturerResponsive;
    Invocation invocation;
    String response;
    String invokingManufacturerName;

    // Drains the queue and stops once it is empty, after which the MIDlet destroys itself.
    for (invocation = dequeueInvocation(); invocation != null; invocation = dequeueInvocation()) {
      // get the invoking authority and check whether it is the manufacturer
      silentMode = false;
      invokingManufacturerName = invocation.getInvokingAuthority();
      // Only an invocation whose invoking authority equals MANUFACTURER_AUTHORITY may ask for
      // silent mode; any other caller always gets a normal installation, whatever its arguments.
      manufacturerResponsive = MANUFACTURER_AUTHORITY.equals(invokingManufacturerName);

      // Set silent mode if the manufacturer is responsive and if mode key exists
      if (manufacturerResponsive) {
        // Silent mode needs "Mode" then "Silent" as the first two arguments, compared without
        // case; further arguments are ignored.
        String[] args = invocation.getArgs();
        if (args.length >= 2 &&
            args[0].equalsIgnoreCase(MODE_KEY) &&
            args[1].equalsIgnoreCase(SILENT_VALUE)) {
          silentMode = true;
        }
      }

      // install
      response = install(invocation.getURL(), silentMode);

      // response
      if (response.equals("900")) {
        iServer.finish(invocation, Invocation.OK);
      } else if (response.equals("902")) {
        // The result code goes back to the invoking application as the only response argument.
        invocation.setArgs(new String[] {response});
        iServer.finish(invocation, Invocation.CANCELLED);
      } else {
        invocation.setArgs(new String[] {response});
        iServer.finish(invocation, Invocation.ERROR);
      }
    }

    notifyDestroyed();
  }

  /**
   *  Installs an application using the ApplicationManager class
   * @param url Where the application is located.
   * @param silentMode true for silent installation, false for normal installation
   **/
  private String install(String url, boolean silentMode) {
    try {
      // Get a reference to the AMS Application Manager
      ApplicationManager manager = ApplicationManager.getApplicationManager();
      if (url == null) {
        return INVALID_URL;
      }

      // The extension check ignores case, so ".JAR" counts too; a jar is installed without a
      // descriptor.
      if (url.toLowerCase().endsWith(JAR_EXTENSION)) {
        // A jar, perform a "direct" installation without JAD.
        manager.installApplication(null, url, silentMode);
      } else if (url.toLowerCase().endsWith(JAD_EXTENSION)) {
        // A jad, perform a normal installation with jad & jar
        manager.installApplication(url, null, silentMode);
      } else {
        // Neither a jar nor a jad
        return INVALID_URL;
      }

    } catch (UserCancelledException e) {
      // Result codes: "900" success, "902" user cancelled, "906" any other failure; a null or
      // unrecognised URL returns the INVALID_URL text, which is reported as an error.
      return "902";
    } catch (Exception e) {
      return "906";
    }

    // The installation was successful
    return "900";

  }

  /**
   * Gets an invocation request from the internal queue
   * @return the Invocation object
   */
  private synchronized Invocation dequeueInvocation() {
    if (iInvocationQueue.size() != 0) {
      Invocation invocation = (Invocation) iInvocationQueue.firstElement();
      iInvocationQueue.removeElement(invocation);
      return invocation;
    }
    return null;
  }

  /**
   * Inserts an invocation request into the internal queue
   * @param invocation is the Invocation object
   */
  private synchronized void enqueueInvocation(Invocation invocation) {
    iInvocationQueue.addElement(invocation);
  }

  /**
   * @see RequestListener#invocationRequestNotify(ContentHandlerServer)
   */
  public void invocationRequestNotify(ContentHandlerServer server) {
    // Non-blocking fetch; null means no request is pending, so nothing is queued.
    Invocation invocation = iServer.getRequest(false);
    if (invocation != null) {
      enqueueInvocation(invocation);
      // Only one installer thread is started; later requests wait in the queue and are handled in
      // arrival order.
      if (iInstallerThread == null) {
        iInstallerThread = new Thread(this);
        iInstallerThread.start();
      }
    }
  }

}//InstallerContentHandler
