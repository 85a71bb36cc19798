package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.utils.Constants;
import com.sonyericsson.facebook.utils.RMSAuth;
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
 * Handles info action for facebook plug-in
 */
public class InfoActionHandler implements ActionHandler {

    private static final String ATTR_USER_NAME = "user:name";

    private static final String ATTR_USER_NICKNAME = "user:nickname";

    private static final String ATTR_AUTH_SIGN_UP_URL = "auth:sign-up-url";

    private static final String ATTR_AUTH_ENABLED = "auth:enabled";

    private static final String ATTR_VIDEO_MAX_SIZE = "video:max-size";

    private static final String ATTR_VIDEO_MAX_LENGTH = "video:max-length";

    private static final String LOG_PREFIX = "InfoActionHandler: ";

    private static final String FACEBOOK_SIGN_UP_URL = "http://www.facebook.com/r.php";

    /** Contains the clients authorization data */
    private RMSAuth rmsAuth;

    /**
     * Handles a info action.
     * 
     * @param action
     *            the action to be handled.
     * @param responseListener
     *            the action response listener
     * @see ActionHandler
     * @see Action
     * @see ActionResponseListener
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // The info request has no remote call, so success (0) is reported unless copying the icon
        // fails.
        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes();
        String baseDir = actionData.getUrl();
        String userName = null;
        String userNickname = null;
        String sessionKey = null;
        try {
            rmsAuth = RMSAuth.getRMSAuth();
            // first check to see if there is a url for file, and if yes, copy
            // that file to directory
            if (baseDir != null && baseDir.startsWith("file://")) {
                // copy the resource
                String url = copyIcon(baseDir);
                // overwrite the current url with the one resulted from copying
                // resource
                actionData.setUrl(url);
            }
            // Currently we don't have another way to get result codes for this
            // request
            outAttr.set("result", Result.toString(result),
                    0);
            // Set all other fixed attribute values
            outAttr.set(ATTR_AUTH_ENABLED, "true");

            outAttr.set(ATTR_AUTH_SIGN_UP_URL, FACEBOOK_SIGN_UP_URL);

            // This is 100 * 1024 * 1024 = 104857600 bytes, which is 100 MiB.
            outAttr.set(ATTR_VIDEO_MAX_SIZE, Constants.VIDEO_MAX_SIZE_STRING);

            outAttr.set(ATTR_VIDEO_MAX_LENGTH, Constants.VIDEO_MAX_LEN_STRING);

            sessionKey = rmsAuth.getSessionKey();
            // Name and nickname are only reported when a session key exists, and each is omitted
            // when empty.
            if (sessionKey != null && sessionKey.length() > 0) {
                userName = rmsAuth.getName();
                if (userName != null && userName.length() > 0) {
                    outAttr.set(ATTR_USER_NAME, userName);
                }
                userNickname = rmsAuth.getNick();
                if (userNickname != null && userNickname.length() > 0) {
                    outAttr.set(ATTR_USER_NICKNAME, userNickname);
                }
            }
        } catch (ServiceException se) {
            // When the copy fails, "result" is overwritten with the failure code, but the fixed
            // attributes set before the copy are not present in this case.
            Log
                    .error(this, "ServiceException performing Info Action Handler: "
                            + se.getMessage());
            result = se.getResult();
            outAttr.set("result", Result.toString(result),
                    0);
        }
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Copies the plug-in icon into the given directory.
     * 
     * @param baseDir
     *            the path to copy the resource.
     * @return String the path + name of the copied resource.
     * @throws ServiceException
     *             if there is any exception when copying.
     */
    private String copyIcon(String baseDir) throws ServiceException {
        String url = baseDir;
        FileConnection fconn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // add slash if not there
        if (!url.endsWith("/")) {
            url = url + '/';
        }
        // add file name
        url = url + "facebook_large.png";

        Log.trace(LOG_PREFIX + "copying icon to " + url);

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
            // The icon is read from the root of the plug-in's own resources, using the same file
            // name as the target.
            inputStream = getClass().getResourceAsStream("/facebook_large.png");
            Log.trace(LOG_PREFIX + "created is " + inputStream);
            int nrBytes = IOUtil.copyStream(inputStream, outputStream);
            Log.trace(LOG_PREFIX + "data written: " + nrBytes + " bytes");
        } catch (IOException e) {
            Log
                    .error("Exception was caught when trying to copy the plug-in icon");
            throw new ServiceException(9);
        } finally {
            IOUtil.closeInputStream(inputStream);
            IOUtil.closeOutputStream(outputStream);
            IOUtil.closeConnection(fconn);
        }

        return url;
    }
}
