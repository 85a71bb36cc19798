package com.sonyericsson.youtube.midlet;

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
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.ImageResource;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.youtube.controller.ApplicationListener;
import com.sonyericsson.youtube.controller.MainController;
import com.sonyericsson.youtube.model.YouTubeContent;
import com.sonyericsson.youtube.service.action.CancelActionHandler;
import com.sonyericsson.youtube.service.action.CapabilitiesActionHandler;
import com.sonyericsson.youtube.service.action.GetActionHandler;
import com.sonyericsson.youtube.service.action.InfoActionHandler;
import com.sonyericsson.youtube.service.action.ListActionHandler;
import com.sonyericsson.youtube.service.action.RemoveActionHandler;
import com.sonyericsson.youtube.service.action.SignInActionHandler;
import com.sonyericsson.youtube.service.action.SignOutActionHandler;
import com.sonyericsson.youtube.service.action.UpdateActionHandler;
import com.sonyericsson.youtube.service.action.UploadActionHandler;
import com.sonyericsson.youtube.service.config.Config;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDLet for YouTube.
 */
public class YouTubeMIDlet extends MIDlet implements ApplicationListener {

    /** Job Manager.*/
    private JobManager jobManager;

    /** The Controller. */
    private MainController controller;

    /** Default Inactivity timeout value. */
    private int timeout = Config.DEFAULT_TIMEOUT;


    /**
     * A controller exists only after a successful start; without one, nothing needs stopping and
     * the MIDlet is destroyed directly.
     */
    protected void destroyApp(boolean unconditional)
                              throws MIDletStateChangeException {

        Log.info(this,
                 "MIDlet method destroyApp invoked. Parameter unconditional = "
                 + unconditional);
        if (controller != null) {
            // stop() itself calls notifyDestroyed, so it must not be called again here.
            controller.stop();
        } else {
            notifyDestroyed();
        }
    }

    protected void pauseApp() {

        Log.info(this, "MIDlet method pauseApp invoked.");
    }

    protected void startApp() throws MIDletStateChangeException {

        // A resumed MIDlet keeps the handling that its first start began.
        if (controller != null) {
            return;
        }

        // Indicates that the starting of the project was successful or not
        boolean result = false;

        // The log writer is set first so that messages from configuration and startup are not
        // lost.
        Log.setWriter(getLogger());

        
        // Properties must be read before the InvocationHandler is built, because that handler
        // takes the configured timeout.
        this.configProperties();

        // The job manager must exist before getActionHandlerMap, because the upload and cancel
        // handlers share this instance.
        jobManager = new JobManager();

        // Get the server instance
        ContentHandlerServer server = getServer();

        // Get the handler for the actions
        ActionHandlerMap actionHandlerMap = getActionHandlerMap();

        if (server != null && actionHandlerMap != null) {

            // Register codecs for content/entry
            EntryCodec.registerCodec(Content.class, new ContentCodec());

            // YouTubeContent uses the plain ContentCodec, so any extra fields it has are encoded
            // only as far as that codec handles them.
            EntryCodec.registerCodec(YouTubeContent.class, new ContentCodec());

            ResourceCodec.registerCodec(Resource.class, new ResourceCodec());
            ResourceCodec.registerCodec(ImageResource.class,
                                        new ImageResourceCodec());

            InvocationHandler invocHandler = new InvocationHandler(server,
                                             this.timeout);

            // A constructor never returns null, so this check always passes once construction
            // succeeds.
            if (invocHandler != null) {
                // Invocation handling is started in startApp() and
                // stopped in destroyApp().

                controller =
                    new MainController(this, invocHandler, actionHandlerMap);
                // Invocation handling starts only after the controller has registered itself as
                // the invocation listener, in its constructor.
                controller.start();

                // Successfully started
                result = true;
            }
        }

        // If none of the objects above were null, the handling of the
        // invocation requests is now up and running until either
        // the system decides to close the MIDlet through a call to
        // destroyApp, or the service quits through a call to notifyDestroyed.

        if (!result) {
            // Since we were not able to initialize the machinery required
            // for processing of invocations, invoke destroyApp to shut down.

            destroyApp(true);
        }
    }

    /**
     * Configure the properties: log-level, server timeout and cache goal size.
     */
    private void configProperties() {

        // Activate/set level of logging according to the log-level in the .jad
        // file or in the MANIFEST.MF in the .jar file.
        // Levels: 0 none, 1 error, 2 warning, 3 info, 4 trace
        int logLevel = 0;
        // Matching is case-insensitive; a missing or unknown value leaves logging at level 0,
        // which turns it off.
        String logLevelPropertyValue = getAppProperty("log-level");
        if (logLevelPropertyValue != null) {
            if (logLevelPropertyValue.equalsIgnoreCase("none")) {
                logLevel = 0;
            } else if (logLevelPropertyValue.equalsIgnoreCase("error")) {
                logLevel = 1;
            } else if (logLevelPropertyValue.equalsIgnoreCase("warning")) {
                logLevel = 2;
            } else if (logLevelPropertyValue.equalsIgnoreCase("info")) {
                logLevel = 3;
            } else if (logLevelPropertyValue.equalsIgnoreCase("trace")) {
                logLevel = 4;
            }
        }
        // The level is set before the trace below, so that trace shows only when the configured
        // level is 4.
        Log.setLevel(logLevel);
        Log.trace("Log-level value set to '"
                  + logLevelPropertyValue + "'");

        // Set inactivity timeout based off value in .jad or MANIFEST.MF
        String timeoutPropertyValue = getAppProperty("timeout");
        if (timeoutPropertyValue != null) {
            try {
                // A value that cannot be parsed keeps the default of 300000, which is in
                // milliseconds if the handler reads it that way.
                this.timeout = Integer.parseInt(timeoutPropertyValue);
            } catch (NumberFormatException nfe) {
                Log.error(
                    "NumberFormatException trying to parse timeout property to"
                    + " integer.");
            }
        }
        Log.trace("Timeout property value set to "
                  + this.timeout);

        // Set cache store size based off value in .jad or MANIFEST.MF
        String cacheGoalPropertyValue = getAppProperty("cache-goal-size");
        if (cacheGoalPropertyValue != null) {
            try {
                // If parsing fails, the goal size in Config stays unchanged, but the raw text is
                // still what gets logged below.
                Config.setCacheGoalSize(Integer.parseInt(
                    cacheGoalPropertyValue));
            } catch (NumberFormatException nfe) {
                Log.error("NumberFormatException trying to parse cache goal"
                          + " size property to integer.");
            }
        } else {
            // With no property set, the current Config value is logged instead of null.
            cacheGoalPropertyValue = Integer.toString(
                Config.getCacheGoalSize());
        }
        Log.trace("Cache goal size property value set to "
                  + cacheGoalPropertyValue);
    }

    /**
     * Returns the map of the handlers that process the supported actions.
     *
     * @return ActionHandlerMap where actions are mapped to handlers.
     */
    protected ActionHandlerMap getActionHandlerMap() {

        // The keys must match the action names sent by the content hub; an action with no key here
        // gets a null handler and is cancelled by the controller.
        ActionHandlerMap map = new ActionHandlerMap();
        map.addHandler("info", new InfoActionHandler());
        map.addHandler("capabilities", new CapabilitiesActionHandler());
        map.addHandler("sign-out", new SignOutActionHandler());
        map.addHandler("sign-in", new SignInActionHandler());
        map.addHandler("upload", new UploadActionHandler(jobManager));
        map.addHandler("list", new ListActionHandler());
        map.addHandler("get", new GetActionHandler());
        map.addHandler("update", new UpdateActionHandler());
        map.addHandler("remove", new RemoveActionHandler());
        map.addHandler("cancel", new CancelActionHandler(jobManager));

        return map;
    }

    /**
     * Returns the content handler server instance for this application.
     *
     * @return The server instance (or null if it could not be found).
     */
    protected ContentHandlerServer getServer() {

        ContentHandlerServer server = null;
        // The entry of the registry should have the same ID as the class name

        try {
            // The server is looked up by this class's fully qualified name, so the registry entry
            // ID must equal it; a renamed class will not find its server.
            server = Registry.getServer(getClass().getName());
        } catch (ContentHandlerException e) {
            Log.warning("Could not retrieve the handler for the static"
                        + " subscription: " + e.getMessage());
        }

        // Returns null on failure, and startApp then shuts the MIDlet down.
        return server;
    }

    /**
     * Retrieve the LogWriter instance to be used.
     *
     * @return a usable LogWriter.
     */
    private LogWriter getLogger() {
        return new ConsoleLogWriter();
    }
}
