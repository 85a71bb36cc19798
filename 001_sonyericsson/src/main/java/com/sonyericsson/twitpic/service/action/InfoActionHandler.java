package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.twitpic.utils.Constants;
import com.sonyericsson.twitpic.utils.RMSStorage;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Handles all incoming info actions
 * Returns the service descriptor for this plug-in to the client
 */
public class InfoActionHandler implements ActionHandler {

    private static final String ATTR_USER_NAME = "user:name";

    private static final String ATTR_USER_NICKNAME = "user:nickname";

    private static final String ATTR_AUTH_SIGN_UP_URL = "auth:sign-up-url";

    private static final String ATTR_AUTH_ENABLED = "auth:enabled";
    
    public static final String VIDEO_ATTR_MAX_LENGTH = "video:max-length";
    
    public static final String PHOTO_ATTR_MAX_SIZE = "photo:max-size";
    
    private static final String LOG_PREFIX = "InfoActionHandler: ";
    
    private static final String YOUTUBE_SIGN_UP_URL = "http://m.youtube.com/signup";
    private static final String TWITTER_SIGN_UP_URL = "https://twitter.com/signup";

    /**
     * Set again on each call; the handler keeps no other state between actions.
     */
    private RMSStorage rmsStorage;

    /**
     * {@inheritDoc}
     */
    public void handleAction(Action action,
                             ActionResponseListener responseListener) {
        int result = 0;

        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes();

        // Get the folder so we can copy the plug-in icon there
        String baseDir = actionData.getUrl();
        String userName = null;
        String userNickname = null;
        String token = null;

        try {
            //  Get access to RMS so we can read login info
            rmsStorage = RMSStorage.getRMSStorage();

            if (baseDir != null && baseDir.startsWith("file://")) {
                // A "file://" URL points to local storage, we should
                // copy the icon to this location.
                String iconUrl = copyIcon(baseDir);
                // The action's URL is replaced by the icon's location, which becomes part of the
                // response.
                actionData.setUrl(iconUrl);
            }
            // Set before the other attributes; on a ServiceException it is overwritten, while
            // attributes already set remain.
            outAttr.set("result", Result.toString(result), 0);
            outAttr.set("auth:enabled", "true");
            
            
            outAttr.set("auth:sign-up-url", TWITTER_SIGN_UP_URL);
            // 4194304 bytes, which is 4 MiB.
            outAttr.set("photo:max-size", Constants.CONTENT_FILE_MAX_SIZE);

            // Check if the RMS login attribute has a value
            userNickname = rmsStorage.getLogin();
            // Both name and nickname are filled from the stored login, and only when it is not
            // empty.
            if (userNickname != null && userNickname.length() > 0) {
                outAttr.set(ATTR_USER_NAME, userNickname);
                outAttr.set(ATTR_USER_NICKNAME, userNickname);
            }
        } catch (ServiceException se) {
            Log.error(this, new StringBuffer(
                    "ServiceException performing Info Action Handler: ")
                    .append(se.getMessage()).toString());
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0);
        }
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Copies the plug-in icon to the folder indicated by the passed base URL.
     * @param baseDir the URL of the folder to copy the icon to
     * @return the URL of the copied icon file
     * @throws ServiceException if there is an IOException
     */
    private String copyIcon(final String baseDir) throws ServiceException {
        String url = baseDir;
        FileConnection fconn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        if (!url.endsWith("/")) {
            url = new StringBuffer(url).append("/").toString();
        }
        url = new StringBuffer(url).append("twitpic_large.png").toString();
        Log.trace(new StringBuffer(LOG_PREFIX)
                  .append("copying icon to ").append(url).toString());

        try {
            fconn = (FileConnection) Connector.open(url);
            // An existing file is emptied first, so no bytes of an older icon remain.
            if (!fconn.exists()) {
                Log.trace(LOG_PREFIX + "creating icon file");
                fconn.create();
            } else {
                fconn.truncate(0);
            }
            Log.trace(LOG_PREFIX + "opening streams");
            outputStream = fconn.openOutputStream();
            Log.trace(LOG_PREFIX + "created os " + outputStream);

            // The resource is read from the application's own JAR.
            inputStream = getClass().getResourceAsStream("/twitpic_large.png");
            Log.trace(LOG_PREFIX + "created is " + inputStream);

            int nrBytes = IOUtil.copyStream(inputStream, outputStream);
            Log.trace(LOG_PREFIX + "data written: " + nrBytes + " bytes");
        } catch (IOException e) {
            Log.error(new StringBuffer(
                    "IOException was caught when trying to copy the plug-in icon: ")
                    .append(e.getMessage())
                    .toString());
            // An I/O failure is reported as result 9.
            throw new ServiceException(9);
        } finally {
            // Streams are closed before their connection, on every path.
            IOUtil.closeInputStream(inputStream);
            IOUtil.closeOutputStream(outputStream);
            IOUtil.closeConnection(fconn);
        }
        return url;
    }
}
