package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.youtube.utils.Constants;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * InfoActionHandler to support the Service getInfo request.
 */
public class InfoActionHandler implements ActionHandler {

    private static final String ATTR_USER_NAME = "user:name";

    private static final String ATTR_USER_NICKNAME = "user:nickname";

    private static final String ATTR_AUTH_SIGN_UP_URL = "auth:sign-up-url";

    private static final String ATTR_AUTH_ENABLED = "auth:enabled";
    
    public static final String VIDEO_ATTR_MAX_LENGTH = "video:max-length";
    
    public static final String VIDEO_ATTR_MAX_SIZE = "video:max-size";
    
    private static final String LOG_PREFIX = "InfoActionHandler: "; //$NON-NLS-1$
    
    private static final String YOUTUBE_SIGN_UP_URL = "http://m.youtube.com/signup"; //$NON-NLS-1$
    
    /**
     * Reassigned from RMSStorage.getRMSStorage() at the start of every handleAction call, so it
     * holds whatever the accessor last returned rather than state owned by this handler.
     */
    private RMSStorage rmsStorage;

    /* (non-Javadoc)
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction
     * (
     * com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        int result = 0; 
        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes();

        String token = null;
        String name = null;
        String nickName = null;
        // The main data URL is read as a local directory; a null or non-file URL skips the icon
        // copy and is left unchanged.
        String baseDir = actionData.getUrl();
        
        try {
            rmsStorage = RMSStorage.getRMSStorage();
            
            // If the copy fails, control jumps straight to the catch block. The auth and video
            // attributes below are then never set, and the URL is not rewritten, so the response
            // carries only the result attribute.
            if (baseDir != null && baseDir.startsWith("file://")) { //$NON-NLS-1$
                String url = copyIcon(baseDir);
                actionData.setUrl(url);
            }
            

            // add response code okay
            outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$

            // add authentication data
            outAttr.set(InfoActionHandler.ATTR_AUTH_ENABLED, "true"); //$NON-NLS-1$
            outAttr.set(InfoActionHandler.ATTR_AUTH_SIGN_UP_URL, YOUTUBE_SIGN_UP_URL);  

            // add video data
            outAttr.set(InfoActionHandler.VIDEO_ATTR_MAX_LENGTH, Constants.CONTENT_FILE_MAX_LENGTH);
            outAttr.set(InfoActionHandler.VIDEO_ATTR_MAX_SIZE, Constants.CONTENT_FILE_MAX_SIZE);
            

            // fetch RMS auth data
            token = rmsStorage.getToken();
            // Only whether a token exists is logged, never the token itself.
            Log.trace("Token retrieved: " + (token != null && token.length() > 0)); //$NON-NLS-1$
            // An empty token counts the same as null, so user attributes appear only for a
            // signed-in user.
            if (token != null && token.length() > 0) {

                name = rmsStorage.getName();
                outAttr.set(InfoActionHandler.ATTR_USER_NAME, name);

                nickName = rmsStorage.getLogin();
                outAttr.set(InfoActionHandler.ATTR_USER_NICKNAME, nickName);
            }

        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Info Action Handler: " + se.getMessage()); //$NON-NLS-1$
            // The exception's own result code replaces the initial 0 and is written under the same
            // "result" key and index 0 as the success value.
            result = se.getResult();
            outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
        }
        
        // The new attribute set replaces the main data's attributes on both the success and the
        // error path before the listener is called.
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    
        }
    
    /**
     * Builds the target URL by appending "/" only when missing and then the icon file name. It
     * creates the file or empties an existing one, and copies the classpath resource into it. Any
     * IOException becomes ServiceException(9). The input stream, output stream and connection are
     * closed in the finally block on every outcome, and the file URL is returned.
     */
    private String copyIcon(String baseDir) throws ServiceException {
    
        String url = baseDir;
        
        if (!url.endsWith("/")) { //$NON-NLS-1$
            url = url + "/"; //$NON-NLS-1$
        }
        
        url = url + "youtube_large.png"; //$NON-NLS-1$
        
        Log.trace(LOG_PREFIX + "copying icon to " + url); //$NON-NLS-1$
        
        FileConnection fconn = null;
        InputStream is = null;
        OutputStream os = null;
        
        try {
            fconn = (FileConnection)Connector.open(url);
            if (!fconn.exists()) {
                Log.trace(LOG_PREFIX + "creating icon file"); //$NON-NLS-1$
                fconn.create();
            } else {
                // Truncating an existing file to zero length makes the copy replace its content,
                // so no bytes from an older, longer icon remain after the new data.
                fconn.truncate(0);
            }

            Log.trace(LOG_PREFIX + "opening streams"); //$NON-NLS-1$
        
            os = fconn.openOutputStream();
            Log.trace(LOG_PREFIX + "created os " + os); //$NON-NLS-1$
        
            is = getClass().getResourceAsStream("/youtube_large.png"); //$NON-NLS-1$
            Log.trace(LOG_PREFIX + "created is " + is); //$NON-NLS-1$
    
            // The returned byte count is only logged and is not checked against the resource size.
            int nrBytes = IOUtil.copyStream(is, os);

            Log.trace(LOG_PREFIX + "data written: " + nrBytes + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$

        } catch (IOException e) {
            Log.error("IOException was caught when trying to copy the plug-in icon: " + e.getMessage()); //$NON-NLS-1$
            throw new ServiceException(9);
        } finally {
           
            IOUtil.closeInputStream(is);
            IOUtil.closeOutputStream(os);
            IOUtil.closeConnection(fconn);
        
        } 
        
        return url;
    }

}
