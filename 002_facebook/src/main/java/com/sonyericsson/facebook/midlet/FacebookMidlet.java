/*
 * Runs the photo-album content-handler service: startApp reads application properties into the log
 * level, the inactivity timeout and the Config sizes, then registers codecs for the model classes.
 * It builds a map from action names to handlers and hands it, together with the registry server,
 * to a MainController that starts the invocation handler. Shutdown runs through controller.stop,
 * which trims the cache, stops the handler and calls back notifyDestroyed on this MIDlet as its
 * ApplicationListener. Order matters: configProperties must run before the InvocationHandler is
 * created so that it gets the configured timeout, and jobManager must exist before
 * getActionHandlerMap reads it.
 */
package com.sonyericsson.facebook.midlet;

import com.sonyericsson.facebook.controller.ApplicationListener;
import com.sonyericsson.facebook.controller.MainController;
import com.sonyericsson.facebook.model.FacebookAlbumCodec;
import com.sonyericsson.facebook.service.action.AddActionHandler;
import com.sonyericsson.facebook.service.action.CancelActionHandler;
import com.sonyericsson.facebook.service.action.CapabilitiesActionHandler;
import com.sonyericsson.facebook.service.action.DownloadActionHandler;
import com.sonyericsson.facebook.service.action.GetActionHandler;
import com.sonyericsson.facebook.service.action.InfoActionHandler;
import com.sonyericsson.facebook.service.action.ListActionHandler;
import com.sonyericsson.facebook.service.action.RemoveActionHandler;
import com.sonyericsson.facebook.service.action.SignInActionHandler;
import com.sonyericsson.facebook.service.action.SignOutActionHandler;
import com.sonyericsson.facebook.service.action.UpdateActionHandler;
import com.sonyericsson.facebook.service.action.UploadActionHandler;
import com.sonyericsson.facebook.service.config.Config;
import com.sonyericsson.webalbum.action.ActionHandlerMap;
import com.sonyericsson.webalbum.codec.CommentCodec;
import com.sonyericsson.webalbum.codec.ContentCodec;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.codec.ImageResourceCodec;
import com.sonyericsson.webalbum.codec.ResourceCodec;
import com.sonyericsson.webalbum.invocation.InvocationHandler;
import com.sonyericsson.webalbum.job.JobManager;
import com.sonyericsson.webalbum.log.ConsoleLogWriter;
import com.sonyericsson.webalbum.log.Log;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Implements the Facebook service MIDlet.
 */
public class FacebookMidlet extends MIDlet implements ApplicationListener {

	/**
	 * The same instance is passed to the upload, download and cancel handlers; it is created in
	 * startApp just before getActionHandlerMap, which would otherwise hand them null.
	 */
	private JobManager jobManager;
	/**
	 * Stays null until startApp has built the handler chain; destroyApp and startApp both branch
	 * on it.
	 */
	private MainController controller;
	/**
	 * Starts at the Config default and is replaced only by a parsable "timeout" property, before
	 * being passed to the InvocationHandler.
	 */
	private int timeout = Config.DEFAULT_TIMEOUT;
    /**
     * These static fields cache Class objects looked up by name, so each Class.forName call runs
     * only while its field is still null.
     */
    static Class facebookAlbumClass;
    static Class facebookContentClass;
    static Class facebookCommentClass;
    static Class webContentClass;
    static Class webCommentClass;
    static Class webResourceClass;
    static Class webImageResourceClass;

    protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {

		// The unconditional flag is only logged; shutdown proceeds the same way either way.
		Log.info(this, "MIDlet method destroyApp invoked. "
			+ "Parameter unconditional = " + unconditional);
		// With a controller, stop reaches notifyDestroyed through the ApplicationListener callback
		// after trimming the cache; without one, as after a failed start, the MIDlet ends
		// directly.
		if (controller != null) {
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
		// Becomes true only once a controller exists and has been started.
		boolean result = false;
		InvocationHandler invocHandler;
	    Class modelClass;

		// The writer is set before configProperties so that its trace messages have somewhere to
		// go.
		Log.setWriter(new ConsoleLogWriter());
		configProperties();

		jobManager = new JobManager();
		// Null when the registry lookup fails, in which case no codecs are registered and the app
		// is destroyed below.
		ContentHandlerServer server = getServer();
		ActionHandlerMap actionHandlerMap = getActionHandlerMap();

		if (server != null && actionHandlerMap != null) {
	        modelClass = facebookAlbumClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.facebook.model.FacebookAlbum");
	            } catch (ClassNotFoundException ex) {
	                // A missing model class becomes an Error that propagates out of startApp
	                // instead of reaching the destroyApp path below.
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            facebookAlbumClass = modelClass;
	        }
			// Both content types share ContentCodec and both comment types share CommentCodec;
			// only the album type has a service-specific codec.
			EntryCodec.registerCodec(modelClass, new FacebookAlbumCodec());
	        modelClass = facebookContentClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.facebook.model.FacebookContent");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            facebookContentClass = modelClass;
	        }
			EntryCodec.registerCodec(modelClass, new ContentCodec());
	        modelClass = facebookCommentClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.facebook.model.FacebookComment");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            facebookCommentClass = modelClass;
	        }
			EntryCodec.registerCodec(modelClass, new CommentCodec());
	        modelClass = webContentClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.webalbum.model.Content");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            webContentClass = modelClass;
	        }
			EntryCodec.registerCodec(modelClass, new ContentCodec());
	        modelClass = webCommentClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.webalbum.model.Comment");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            webCommentClass = modelClass;
	        }
			EntryCodec.registerCodec(modelClass, new CommentCodec());

	        modelClass = webResourceClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.webalbum.model.Resource");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            webResourceClass = modelClass;
	        }
			// Resource types go into ResourceCodec's registry rather than EntryCodec's.
			ResourceCodec.registerCodec(modelClass, new ResourceCodec());
	        modelClass = webImageResourceClass;
	        if (modelClass == null) {
	            try {
	                modelClass = Class.forName("com.sonyericsson.webalbum.model.ImageResource");
	            } catch (ClassNotFoundException ex) {
	                throw new NoClassDefFoundError(ex.getMessage());
	            }
	            webImageResourceClass = modelClass;
	        }
			ResourceCodec.registerCodec(modelClass, new ImageResourceCodec());

			// The timeout here is the value configProperties left after parsing the "timeout"
			// property.
			invocHandler = new InvocationHandler(server, this.timeout);
			if (invocHandler != null) {
				controller = new MainController(this, invocHandler,
						actionHandlerMap);
				controller.start();
				result = true;
			}
		}

		// For example, a null server leaves result false, and destroyApp(true) then calls
		// notifyDestroyed because controller is still null.
		if (!result) {
			destroyApp(true);
		}
	}

	/**
	 * Configure all properties.
	 */
	private void configProperties() {
		// Stays 0 when the property is absent or names no known level; matching ignores case, so
		// "Warning" gives 2.
		int logLevel = 0;
		String logLevelPropertyVal = null;
		String timeoutPropertyVal = null;
		String cacheGoalPropertyVal = null;
		String uploadSizePropertyVal = null;

		// Set log level.
		logLevelPropertyVal = getAppProperty("log-level");
		if (logLevelPropertyVal != null) {
			if (logLevelPropertyVal.equalsIgnoreCase("none")) {
				logLevel = 0;
			} else if (logLevelPropertyVal.equalsIgnoreCase("error")) {
				logLevel = 1;
			} else if (logLevelPropertyVal.equalsIgnoreCase("warning")) {
				logLevel = 2;
			} else if (logLevelPropertyVal.equalsIgnoreCase("info")) {
				logLevel = 3;
			} else if (logLevelPropertyVal.equalsIgnoreCase("trace")) {
				logLevel = 4;
			}
		}

		Log.setLevel(logLevel);
		// The raw property value is logged, which may be null.
		Log.trace("Log-level value set to '" + logLevelPropertyVal + "'");

		// Set timeout, in ms. Default value is 5 minutes.
		timeoutPropertyVal = getAppProperty("timeout");
		// A value such as "60000" becomes 60000; an unparsable value logs an error and keeps the
		// previous timeout.
		if (timeoutPropertyVal != null) {
			try {
				timeout = Integer.parseInt(timeoutPropertyVal);
			} catch (NumberFormatException nfe) {
				Log
						.error("NumberFormatException trying to parse timeout property to integer.");
			}
		}
		Log.trace("Timeout property value set to " + timeout);
		
		// Set cache goal size.
		cacheGoalPropertyVal = getAppProperty("cache-goal-size");
		// On a parse failure Config keeps its old size, but the trace below still prints the raw,
		// unparsed string.
		if (cacheGoalPropertyVal != null) {
			try {
				Config.setCacheGoalSize(Integer.parseInt(cacheGoalPropertyVal));
			} catch (NumberFormatException nfe) {
				Log
						.error("NumberFormatException trying to parse cache goal size property to integer.");
			}
		} else {
			// Filled in only so that the trace message shows the size actually in effect.
			cacheGoalPropertyVal = Integer.toString(Config.getCacheGoalSize());
		}
		Log.trace("Cache goal size property value set to "
				+ cacheGoalPropertyVal);
		
		// Set photo upload size.
		uploadSizePropertyVal = getAppProperty("photo-upload-size");
		// Handled like the cache goal size: bad input logs an error and leaves Config unchanged.
		if (uploadSizePropertyVal != null) {
			try {
				Config.setPhotoUploadSize(Integer
						.parseInt(uploadSizePropertyVal));
			} catch (NumberFormatException nfe) {
				Log.error("NumberFormatException trying to parse upload "
						+ "size property to integer.");
			}
		} else {
			uploadSizePropertyVal = Integer.toString(Config.getPhotoUploadSize());
		}
		Log.trace("Upload size property value set to " + uploadSizePropertyVal);
	}

	/**
	 * Creates a handler map containing all supported action handlers.
	 * 
	 * @return ActionHandlerMap
	 */
	protected ActionHandlerMap getActionHandlerMap() {
		// Keys are matched against the action name of each invocation in MainController; a name
		// missing from this map gets a null handler, and the invocation is finished as CANCELLED.
		ActionHandlerMap handlerMap = new ActionHandlerMap();
		handlerMap.addHandler("info", new InfoActionHandler());
		handlerMap.addHandler("list", new ListActionHandler());
		handlerMap.addHandler("capabilities",
				new CapabilitiesActionHandler());
		handlerMap.addHandler("sign-out",
				new SignOutActionHandler());
		handlerMap.addHandler("sign-in", new SignInActionHandler());
		handlerMap.addHandler("add", new AddActionHandler());
		handlerMap.addHandler("upload", new UploadActionHandler(
				jobManager));
		handlerMap.addHandler("remove", new RemoveActionHandler());
		handlerMap.addHandler("update", new UpdateActionHandler());
		handlerMap.addHandler("download", new DownloadActionHandler(
				jobManager));
		handlerMap.addHandler("get", new GetActionHandler());
		handlerMap.addHandler("cancel", new CancelActionHandler(
				jobManager));
		return handlerMap;
	}

	/**
	 * Gets the server side of the content handler.
	 * 
	 * @return Server ContentHandlerServer
	 */
	protected ContentHandlerServer getServer() {
		ContentHandlerServer server = null;
		try {
			// The server is looked up by this class's fully qualified name, so it must match the
			// class registered as the content handler.
			server = Registry.getServer(getClass().getName());
		} catch (ContentHandlerException e) {
			Log
					.warning("Could not retrieve the handler for the static subscription: "
							+ e.getMessage());
		}
		// Null when the lookup threw, which makes startApp skip setup and destroy the app.
		return server;
	}
}
