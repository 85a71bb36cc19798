/*
 * Starts the Picasa plug-in when the platform launches it for a content handler invocation: it
 * reads JAD settings, finds its ContentHandlerServer, registers codecs and the action handlers,
 * and hands them to a MainController. The MIDlet is the controller's ApplicationListener, so the
 * controller ends the application through notifyDestroyed; destroyApp stops the controller if one
 * was built.
 */
package com.sonyericsson.picasaweb.midlet;

import com.sonyericsson.picasaweb.controller.ApplicationListener;
import com.sonyericsson.picasaweb.controller.MainController;
import com.sonyericsson.picasaweb.service.Database;
import com.sonyericsson.picasaweb.service.action.CapabilitiesActionHandler;
import com.sonyericsson.picasaweb.service.action.SignInActionHandler;
import com.sonyericsson.picasaweb.service.action.SignOutActionHandler;
import com.sonyericsson.picasaweb.service.action.UploadActionHandler;
import com.sonyericsson.picasaweb.service.config.Config;
import com.sonyericsson.webalbum.action.ActionHandlerMap;
import com.sonyericsson.webalbum.codec.ContentCodec;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.codec.ImageResourceCodec;
import com.sonyericsson.webalbum.codec.ResourceCodec;
import com.sonyericsson.webalbum.invocation.InvocationHandler;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.ConsoleLogWriter;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.ImageResource;
import com.sonyericsson.webalbum.model.Resource;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet of the plug-in. Starts up the plug-in in response to an incoming content
 * handler invocation request.
 */
public class PicasaWebMIDlet extends MIDlet implements ApplicationListener {

    /**
     * A matched name's index becomes the log level, from 0 for none to 4 for trace.
     */
    private static final String[] LOG_LEVELS = {"none", "error", "warning", "info", "trace"};

    private MainController controller;

    /** In milliseconds; the "timeout" property overrides it. */
    private int timeout = 10000;

    protected void startApp() {
        // A resumed MIDlet keeps the handling that its first start began.
        if (controller != null) {
            return;
        }
        // The log writer is set before configProperties so that its parse errors are written, and
        // timeout is read there before InvocationHandler receives it.
        Log.setWriter(new ConsoleLogWriter());
        configProperties();
        ContentHandlerServer server = null;
        try {
            // The server is looked up by this class's name; without one no invocation can be
            // received, so the MIDlet ends at once.
            server = Registry.getServer(getClass().getName());
        } catch (ContentHandlerException e) {
            Log.warning("Could not retrieve the content handler server: " + e.getMessage());
        }
        if (server == null) {
            notifyDestroyed();
            return;
        }
        // Codecs are registered before the controller starts, so they are in place before any
        // handler runs.
        EntryCodec.registerCodec(Content.class, new ContentCodec());
        ResourceCodec.registerCodec(Resource.class, new ResourceCodec());
        ResourceCodec.registerCodec(ImageResource.class, new ImageResourceCodec());

        Database database = new Database();
        JobManager jobManager = new JobManager();
        // Only capabilities, sign-in, sign-out and upload are answered; the last three share one
        // Database, and upload also gets the JobManager.
        ActionHandlerMap map = new ActionHandlerMap();
        map.addHandler("capabilities", new CapabilitiesActionHandler());
        map.addHandler("sign-in", new SignInActionHandler(database));
        map.addHandler("sign-out", new SignOutActionHandler(database));
        map.addHandler("upload", new UploadActionHandler(database, jobManager));
        controller = new MainController(this, new InvocationHandler(server, timeout), map);
        controller.start();
    }

    /**
     * Reads the JAD properties: log-level, timeout, photo-upload-size and cache-goal-size.
     */
    private void configProperties() {
        String level = getAppProperty("log-level");
        for (int i = 0; i < LOG_LEVELS.length; i++) {
            // A missing or unknown level leaves the Log level as it was, since
            // equalsIgnoreCase(null) is false.
            if (LOG_LEVELS[i].equalsIgnoreCase(level)) {
                Log.setLevel(i);
            }
        }
        // One try covers all three numbers, so a bad timeout also skips photo-upload-size and
        // cache-goal-size, which keep Config's values, and timeout stays 10000.
        try {
            if (getAppProperty("timeout") != null) {
                timeout = Integer.parseInt(getAppProperty("timeout"));
            }
            if (getAppProperty("photo-upload-size") != null) {
                Config.setPhotoUploadSize(Integer.parseInt(getAppProperty("photo-upload-size")));
            }
            if (getAppProperty("cache-goal-size") != null) {
                Config.setCacheGoalSize(Integer.parseInt(getAppProperty("cache-goal-size")));
            }
        } catch (NumberFormatException nfe) {
            Log.error("NumberFormatException parsing a JAD property: " + nfe.getMessage());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // If startApp never built a controller there is nothing to stop, so the MIDlet ends itself
        // directly.
        if (controller != null) {
            controller.stop();
        } else {
            notifyDestroyed();
        }
    }
}
