/*
 * Starts the plug-in when the platform launches it for a content handler request. startApp reads
 * the JAD properties, registers the entry and resource codecs, looks up the ContentHandlerServer
 * for this class and builds the action map. It then hands the server and the map to a
 * MainController, which serves the invocations. The JobManager created here is shared by the
 * upload and cancel handlers. Shutdown runs through destroyApp, where the controller trims the
 * cache and stops the invocation handler before the MIDlet reports itself destroyed; if startup
 * fails, startApp calls destroyApp itself.
 */
package com.sonyericsson.twitpic.midlet;

import com.sonyericsson.twitpic.controller.ApplicationListener;
import com.sonyericsson.twitpic.controller.MainController;
import com.sonyericsson.twitpic.service.action.CancelActionHandler;
import com.sonyericsson.twitpic.service.action.CapabilitiesActionHandler;
import com.sonyericsson.twitpic.service.action.InfoActionHandler;
import com.sonyericsson.twitpic.service.action.SignInActionHandler;
import com.sonyericsson.twitpic.service.action.SignOutActionHandler;
import com.sonyericsson.twitpic.service.action.UploadActionHandler;
import com.sonyericsson.twitpic.service.config.Config;
import com.sonyericsson.webalbum.action.ActionHandlerMap;
import com.sonyericsson.webalbum.codec.ContentCodec;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.codec.ImageResourceCodec;
import com.sonyericsson.webalbum.codec.ResourceCodec;
import com.sonyericsson.webalbum.invocation.InvocationHandler;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.ConsoleLogWriter;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.log.LogWriter;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main MIDlet of the plug-in.
 * Starts up the plug-in in response to an incoming content
 * handler invocation request.
 */
public class TwitPicMIDlet extends MIDlet
                           implements ApplicationListener {

    /**
     * Created in startApp before the action map is built, because the upload and cancel handlers
     * are both given this same instance.
     */
    private JobManager jobManager;
    /**
     * Stays null until startup succeeds; startApp and destroyApp both use that null to tell a
     * first or failed start from a running one.
     */
    private MainController controller;
    /**
     * Passed to the InvocationHandler; the "timeout" property replaces it only when it parses as
     * an integer, otherwise 10000 remains.
     */
    private int timeout = 10000;

    /**
     * Holds the physical location of the log file
     */
    public static String logFile = "file:///E:/Log.txt";

    /**
     * Cache for Class.forName for "com.sonyericsson.webalbum.model.Content"
     */
    static Class contentClass;

    /**
     * Cache for Class.forName for "com.sonyericsson.webalbum.model.Resource"
     */
    static Class resourceClass;

    /**
     * Cache for Class.forName
     * for "com.sonyericsson.webalbum.model.ImageResource"
     */
    static Class imageResourceClass;

    /**
     * Constructs a new TwitpicMIDlet.
     */
    public TwitPicMIDlet() {
    }

    /**
     * {@inheritDoc}
     */
    protected void destroyApp(final boolean unconditional)
            throws MIDletStateChangeException {
        Log.info(this, new StringBuffer(
                "MIDlet method destroyApp invoked. Parameter unconditional = ")
                .append(unconditional).toString());
        // stop() trims the cache to the configured goal size, stops the invocation handler and
        // then calls notifyDestroyed back through the ApplicationListener.
        if (controller != null) {
            controller.stop();
        } else {
            // Startup failed before a controller existed
            notifyDestroyed();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void pauseApp() {
        Log.info(this, "MIDlet method pauseApp invoked.");
    }

    /**
     * {@inheritDoc}
     */
    protected void startApp() throws MIDletStateChangeException {
        // A resumed MIDlet keeps the handling that its first start began.
        if (controller != null) {
            return;
        }
        boolean result = false;
        // The writer is set first so that the traces and errors logged while reading properties
        // have somewhere to go.
        Log.setWriter(getLogWriter());
        configProperties();
        // Must exist before getActionHandlerMap runs, since that method passes it to the upload
        // and cancel handlers.
        jobManager = new JobManager();
        ContentHandlerServer server = getServer();
        ActionHandlerMap actionHandlerMap = getActionHandlerMap();
        // A null server means the Registry lookup failed; the controller is then never built and
        // the MIDlet destroys itself below.
        if (server != null && actionHandlerMap != null) {
            // Each class object is cached in a static field, so a later startApp in the same VM
            // skips Class.forName; a missing model class becomes a NoClassDefFoundError that ends
            // startup.
            Class contentType = contentClass;
            if (contentType == null) {
                try {
                    contentType = Class.forName(
                            "com.sonyericsson.webalbum.model.Content");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                contentClass = contentType;
            }
            // All three codecs are registered before the controller starts and can deliver
            // invocations to handlers.
            EntryCodec.registerCodec(
                    contentType, new ContentCodec());
            Class resourceType = resourceClass;
            if (resourceType == null) {
                try {
                    resourceType = Class.forName(
                            "com.sonyericsson.webalbum.model.Resource");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                resourceClass = resourceType;
            }
            ResourceCodec.registerCodec(
                    resourceType, new ResourceCodec());
            Class imageResourceType = imageResourceClass;
            if (imageResourceType == null) {
                try {
                    imageResourceType = Class.forName(
                            "com.sonyericsson.webalbum.model.ImageResource");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                imageResourceClass = imageResourceType;
            }
            ResourceCodec.registerCodec(
                    imageResourceType, new ImageResourceCodec());
            InvocationHandler invocHandler =
                new InvocationHandler(server, timeout);
            if (invocHandler != null) {
                // The constructor registers the controller as the handler's invocation listener,
                // so start() can pass requests to it at once.
                controller = new MainController(this, invocHandler, actionHandlerMap);
                controller.start();
                result = true;
            }
        }
        if (!result) {
            // With controller still null, destroyApp goes straight to notifyDestroyed.
            destroyApp(true);
        }
    }

    /**
     * Setting configurable properties. These values will overwrite any default
     * values set in the code.
     */
    private void configProperties() {
        // Both an absent property and an unrecognised value leave level 0, the same as "none";
        // matching ignores case, so "Warning" gives 2.
        int logLevel = 0;
        String logLevelPropertyValue = getAppProperty("log-level");
        if (logLevelPropertyValue != null) {
            if (logLevelPropertyValue.equalsIgnoreCase("none")) {
                logLevel = 0;
            } else {
                if (logLevelPropertyValue.equalsIgnoreCase("error")) {
                    logLevel = 1;
                } else {
                    if (logLevelPropertyValue.equalsIgnoreCase("warning")) {
                        logLevel = 2;
                    } else {
                        if (logLevelPropertyValue.equalsIgnoreCase("info")) {
                            logLevel = 3;
                        } else {
                            if (logLevelPropertyValue.equalsIgnoreCase("trace")) {
                                logLevel = 4;
                            }
                        }
                    }
                }
            }
        }
        Log.setLevel(logLevel);
        Log.trace(new StringBuffer("Log-level value set to '").append(logLevelPropertyValue).append("'").toString());

        // When the property is absent, the value traced below is Config's current upload size
        // instead.
        String photoUploadSizeValue = getAppProperty("photo-upload-size");
        if (photoUploadSizeValue != null) {
            try {
                Config.setPhotoUploadSize(
                        Integer.parseInt(photoUploadSizeValue));
            } catch (NumberFormatException nfe) {
                Log.error("NumberFormatException trying to parse photo upload size property to integer.");
            }
        }  else {
            photoUploadSizeValue = Integer.toString(Config.getPhotoUploadSize());
        }
        Log.trace(new StringBuffer("PhotoUpload size property value set to ").append(photoUploadSizeValue).toString());

        String timeoutPropertyValue = getAppProperty("timeout");
        if (timeoutPropertyValue != null) {
            try {
                // On a bad value the error is logged and the previous timeout, 10000 unless
                // changed, is kept.
                timeout = Integer.parseInt(timeoutPropertyValue);
            } catch (NumberFormatException nfe) {
                Log.error("NumberFormatException trying to parse timeout property to integer.");
            }
        }
        Log.trace(new StringBuffer("Timeout property value set to ").append(timeout).toString());

        // Config's goal size is read later by MainController.stop() when it trims the cache.
        String cacheGoalPropertyValue = getAppProperty("cache-goal-size");
        if (cacheGoalPropertyValue != null) {
            try {
                Config.setCacheGoalSize(Integer.parseInt(
                        cacheGoalPropertyValue));
            } catch (NumberFormatException nfe) {
                Log.error("NumberFormatException trying to parse cache goal size property to integer.");
            }
        }  else {
            cacheGoalPropertyValue = Integer.toString(Config.getCacheGoalSize());
        }
        Log.trace(new StringBuffer("Cache goal size property value set to ").append(cacheGoalPropertyValue).toString());

    }

    /**
     * Constructs and an ActionHandlerMap containing all
     * supported actions and returns it.
     * @return the ActionHandlerMap that maps action names to their handlers.
     */
    protected ActionHandlerMap getActionHandlerMap() {
        // The keys must match the action names of incoming invocations; an unknown name gets no
        // handler and is finished as CANCELLED.
        ActionHandlerMap map = new ActionHandlerMap();
        map.addHandler("info", new InfoActionHandler());
        map.addHandler("capabilities", new CapabilitiesActionHandler());
        map.addHandler("sign-out", new SignOutActionHandler());
        map.addHandler("sign-in", new SignInActionHandler());
        // Upload and cancel share the one JobManager, so a cancel request works on the same job
        // set that upload uses.
        map.addHandler("upload", new UploadActionHandler(jobManager));
        map.addHandler("cancel", new CancelActionHandler(jobManager));
        return map;
    }

    /**
     * Returns this plug-in's ContentHandlerServer instance.
     * @return the ContentHandlerServer instance for TwitPic service plug-in.
     */
    protected ContentHandlerServer getServer() {
        ContentHandlerServer server = null;
        try {
            // The server is looked up by this MIDlet's class name; on ContentHandlerException a
            // warning is logged and null is returned, which makes startApp end the application.
            server = Registry.getServer(getClass().getName());
        } catch (ContentHandlerException e) {
            Log.warning(new StringBuffer(
                    "Could not retrieve the handler for the static subscription: ")
                    .append(e.getMessage()).toString());
        }
        return server;
    }

    /**
     * Returns this plug-in's LogWriter instance.
     * @return the LogWriter used for logging in
     * the TwitPic service plug-in.
     */
    protected LogWriter getLogWriter() {
        // Returns a new ConsoleLogWriter on each call; a subclass can override this to log
        // elsewhere.
        return new ConsoleLogWriter();
    }

}
