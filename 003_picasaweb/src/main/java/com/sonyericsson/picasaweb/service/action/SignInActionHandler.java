/*
 * Sends the login and password, with any CAPTCHA id and answer from an earlier try, as one
 * SignInRequest, and turns the reply into an auth:status attribute and a result code. The response
 * goes back through the listener on every path, with the result attribute set even after a
 * failure.
 */
package com.sonyericsson.picasaweb.service.action;

import com.sonyericsson.picasaweb.service.AuthUser;
import com.sonyericsson.picasaweb.service.Database;
import com.sonyericsson.picasaweb.service.http.SignInRequest;
import com.sonyericsson.twitpic.service.action.ActionUtil;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.AttributeCodec;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.service.transfer.DownloadRequest;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.util.StringMap;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Signs the user in with Google's ClientLogin and stores the token in the Database. When the
 * service asks for a CAPTCHA, its image is saved in the host's folder and its id answered.
 */
public class SignInActionHandler implements ActionHandler {

    private static final String ATTR_AUTH_STATUS = "auth:status";

    private static final String ATTR_USER_LOGIN = "user:login";

    private Database database;

    public SignInActionHandler(Database database) {
        this.database = database;
    }

    /**
     * @see ActionHandler#handleAction(Action,ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Stays 0 for the authorized, captcha-required and bad-credentials outcomes alike; those
        // are told apart by auth:status, not by result.
        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();
        String login = AttributeCodec.decodeAttribute(inAttr.get(ATTR_USER_LOGIN));
        String password = AttributeCodec.decodeAttribute(inAttr.get("user:password"));
        try {
            // A missing login or password ends with result 4 before any request is sent.
            if (login == null || password == null) {
                throw new ServiceException(4);
            }
            SignInRequest request = new SignInRequest(login, password,
                    AttributeCodec.decodeAttribute(inAttr.get("captcha:id")),
                    AttributeCodec.decodeAttribute(inAttr.get("captcha:response")));
            HttpUtil.doRequest(request);
            StringMap reply = request.getReply();
            if (request.getResponseCode() == HttpConnection.HTTP_OK && reply.get("Auth") != null) {
                // A token the Database fails to store gives result 10 instead of authorized.
                if (!database.setAuthUser(new AuthUser(reply.get("Auth")))) {
                    throw new ServiceException(10);
                }
                outAttr.set(ATTR_AUTH_STATUS, "authorized");
            } else if (request.getResponseCode() == HttpConnection.HTTP_FORBIDDEN
                    && "CaptchaRequired".equals(reply.get("Error"))) {
                // The action's URL is replaced by the file URL of the saved image, so the host
                // finds the image through the response.
                actionData.setUrl(fetchCaptcha(SignInRequest.ACCOUNTS_URL + reply.get("CaptchaUrl"),
                        actionData.getUrl()));
                outAttr.set(ATTR_AUTH_STATUS, "captcha required");
                // Login and CAPTCHA token are sent back encoded, for the host to return with
                // captcha:response on the next sign-in.
                outAttr.set(ATTR_USER_LOGIN, AttributeCodec.encodeAttribute(login));
                outAttr.set("captcha:id", AttributeCodec.encodeAttribute(reply.get("CaptchaToken")));
            } else if (request.getResponseCode() == HttpConnection.HTTP_FORBIDDEN) {
                // Any other 403 counts as bad credentials, still with result 0.
                outAttr.set(ATTR_AUTH_STATUS, "bad credentials");
                outAttr.set(ATTR_USER_LOGIN, AttributeCodec.encodeAttribute(login));
            } else {
                // Other HTTP codes map to a result; a code that maps to 0 becomes 12, so an
                // unexpected reply is never reported as success.
                result = ActionUtil.resultFromHttpResponseCode(request.getResponseCode());
                throw new ServiceException(result == 0 ? 12 : result);
            }
        } catch (IOException e) {
            Log.logException(e);
            result = 8;
        } catch (ServiceException se) {
            result = se.getResult();
        }
        // The result attribute is written last, whichever path ran, before the listener is told.
        outAttr.set("result", Result.toString(result), 0);
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Downloads the CAPTCHA image into the host's folder.
     * @return the URL of the image file
     */
    private String fetchCaptcha(String captchaUrl, String dirUrl) throws ServiceException {
        if (!dirUrl.startsWith("file://")) {
            throw new ServiceException(2);
        }
        String url = dirUrl.endsWith("/") ? dirUrl + "captcha.jpg" : dirUrl + "/captcha.jpg";
        FileConnection fc = null;
        OutputStream os = null;
        try {
            fc = (FileConnection) Connector.open(url);
            // An existing image is cut to zero length first, so bytes of a longer earlier CAPTCHA
            // don't remain at its end.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            os = fc.openOutputStream();
            ActionUtil.doHttpRequest(new DownloadRequest(captchaUrl, os));
        } catch (IOException e) {
            // An I/O failure while opening, creating or downloading gives result 9.
            throw new ServiceException(9);
        } finally {
            // The stream is closed before its connection, on success and failure alike.
            IOUtil.closeOutputStream(os);
            IOUtil.closeConnection(fc);
        }
        return url;
    }
}
