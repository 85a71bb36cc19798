/*
 * Signs a user in with a login and password, plus an optional captcha id and answer, all decoded
 * from the request attributes. The sign-in request goes to a fixed endpoint routed through the
 * request's access point. On result 0 with authorized status, fetchAuthUser reads the profile;
 * nickname, password, token and name (falling back to the nickname) are stored and returned. On
 * result 5 with captcha required, the credentials and captcha token are echoed and fetchCaptcha
 * saves the image locally. Bad authentication echoes the login. Both of these report result 0, and
 * unexpected statuses report 12.
 */
package com.sonyericsson.youtube.service.action;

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
import com.sonyericsson.webalbum.service.transfer.TransferRequest;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.youtube.model.AuthUser;
import com.sonyericsson.youtube.service.config.Config;
import com.sonyericsson.youtube.service.http.AuthenticationUtils;
import com.sonyericsson.youtube.service.http.SignInRequest;
import com.sonyericsson.youtube.service.http.YouTubeRequest;
import com.sonyericsson.youtube.service.xml.UserInfoParser;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * SignInActionHandler responsible for signing the user in to the account.
 */
public class SignInActionHandler implements ActionHandler {
    
    /**
     * Every captcha download goes to this same file name in the given directory, so each new
     * captcha reuses one file.
     */
    private static final String CAPTCHA_FILENAME = "captcha.jpg"; //$NON-NLS-1$

    private static final String ATTR_USER_NICKNAME = "user:nickname"; //$NON-NLS-1$

    private static final String ATTR_USER_NAME = "user:name"; //$NON-NLS-1$

    private static final String LOG_PREFIX = "SignInActionHandler: "; //$NON-NLS-1$

    /**
     * The three VALUE_ constants are the values written under ATTR_AUTH_STATUS, telling the caller
     * which branch of the sign-in outcome was taken.
     */
    private static final String VALUE_CREDENTIALS_STATUS_BAD_CREDENTIALS = "bad credentials"; //$NON-NLS-1$

    private static final String VALUE_CREDENTIALS_STATUS_CAPTCHA_REQUIRED = "captcha required"; //$NON-NLS-1$

    private static final String VALUE_CREDENTIALS_STATUS_AUTHORIZED = "authorized"; //$NON-NLS-1$

    private static final String ATTR_AUTH_STATUS = "auth:status"; //$NON-NLS-1$

    /**
     * The login, password, captcha id and captcha response keys are read encoded from the request
     * and, in the captcha and bad-credential branches, written back encoded so the caller can
     * resubmit.
     */
    private static final String ATTR_USER_LOGIN = "user:login"; //$NON-NLS-1$

    private static final String ATTR_USER_PASSWORD = "user:password"; //$NON-NLS-1$

    private static final String ATTR_CAPTCHA_ID = "captcha:id"; //$NON-NLS-1$

    private static final String ATTR_CAPTCHA_RESPONSE = "captcha:response"; //$NON-NLS-1$

    /**
     * Set from the request at the start of handleAction and read by fetchAuthUser and
     * fetchCaptcha. Both helpers therefore depend on handleAction having stored it first, and
     * concurrent calls on one instance would share it.
     */
    private String accessPointId = null;

    private RMSStorage rmsStorage;

    /**
     * Fetches the user data.
     * @param authToken The RMS auth token
     * @return the fetched user data
     * @throws ServiceException for errors
     */
    private AuthUser fetchAuthUser(String authToken) throws ServiceException {
        // Issues an authenticated GET for the user's profile feed, routed through the current
        // access point. UserInfoParser collects the name and nickname while the response is read,
        // and these are combined with the given token into an AuthUser. A ServiceException from
        // the request propagates to the caller.
        String requestUrl = null;

        requestUrl = ActionUtil.getAPIdUrl(accessPointId, Config.YOUTUBE_WEB_FEED_URL);

        UserInfoParser parser = new UserInfoParser();
        YouTubeRequest request = new YouTubeRequest("GET", parser, requestUrl, AuthenticationUtils.createHeaders(authToken)); //$NON-NLS-1$
        
        
        
        ActionUtil.doHttpRequest(request);

        // The token passed in, not one from the parser, becomes the AuthUser's token.
        return new AuthUser(parser.getName(), parser.getNickName(), authToken);
    }

    /**
     * Fetches the captcha image from the API.
     * @param captchaUrl The captcha image URL
     * @param localDirectoryUrl the local directory URL where the captcha should be copied to
     * @return local url for the captcha image
     * @throws ServiceException for errors
     */
    private String fetchCaptcha(String captchaUrl, String localDirectoryUrl) throws ServiceException {

        String url = localDirectoryUrl;

        if (url != null && url.startsWith("file://")) { //$NON-NLS-1$

            if (captchaUrl == null) {
                throw new ServiceException(12);
            }

            // The captcha URL is routed through the same access point as the sign-in request.
            String requestUrl = ActionUtil.getAPIdUrl(accessPointId, captchaUrl);
            if (requestUrl == null) {
                throw new ServiceException(12);
            }

            if (!url.endsWith("/")) { //$NON-NLS-1$
                url = url + "/"; //$NON-NLS-1$
            }

            url = url + CAPTCHA_FILENAME;

            FileConnection fc = null;
            OutputStream os = null;
            TransferRequest dr = null;

            Log.trace(LOG_PREFIX + "Downloading captcha from " + captchaUrl); //$NON-NLS-1$

            try {
                fc = (FileConnection) Connector.open(url);
                if (!fc.exists()) {
                    fc.create();
                }

                os = fc.openOutputStream();

                // DownloadRequest writes the response body straight into the file's output stream
                // opened just above.
                dr = new DownloadRequest(requestUrl, os);

                ActionUtil.doHttpRequest(dr);
            } catch (IOException e) {
                // Only IOException from opening or creating the file, or from the download, is
                // mapped to 9. A ServiceException from doHttpRequest passes through unchanged,
                // still closing the stream and connection in finally.
                throw new ServiceException(9);

            } finally {
                IOUtil.closeOutputStream(os);
                IOUtil.closeConnection(fc);
            }

        } else {
            throw new ServiceException(2);
        }

        // The caller stores this path in the main data URL so the captcha image can be shown.
        return url;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.webalbum.action.ActionHandler
     * #handleAction(com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Overwritten by the mapped HTTP response code, or by 8 on IOException, before the switch
        // reads it.
        int result = 0;

        String requestUrl = null;

        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        Attributes outAttr = new Attributes();

        try {

            rmsStorage = RMSStorage.getRMSStorage();

            // decode authentication attributes
            String login = AttributeCodec.decodeAttribute(inAttr
                    .get(SignInActionHandler.ATTR_USER_LOGIN));
            // The decoded login, password and captcha values are passed unchanged to
            // SignInRequest; the password is also what gets stored on success.
            String password = AttributeCodec.decodeAttribute(inAttr
                    .get(SignInActionHandler.ATTR_USER_PASSWORD));
            String captchaId = AttributeCodec.decodeAttribute(inAttr
                    .get(SignInActionHandler.ATTR_CAPTCHA_ID));
            String captchaResponse = AttributeCodec.decodeAttribute(inAttr
                    .get(SignInActionHandler.ATTR_CAPTCHA_RESPONSE));

            // Stored in the field before any URL is built, because the helper methods route their
            // requests through it as well.
            accessPointId = inAttr.get("access-point-id"); //$NON-NLS-1$
            requestUrl = ActionUtil.getAPIdUrl(accessPointId, "https://www.google.com/youtube/accounts/ClientLogin"); //$NON-NLS-1$

            SignInRequest sir = new SignInRequest(login, password, captchaId, captchaResponse, 
                    requestUrl);

            try {
                HttpUtil.doRequest(sir);
                result = ActionUtil.resultFromHttpResponseCode(sir.getResponseCode());
            } catch (IOException e) {
                // Result 8 falls to the default branch below and is reported as is.
                result = 8;
            }

            // Only results 0 and 5 have their auth status inspected; any other mapped result is
            // returned unchanged.
            switch (result) {

            case 0:
                if (sir.getAuthStatus() == SignInRequest.AUTH_STATUS_AUTHORIZED) {

                    // If the profile fetch throws, control goes to the catch block before any
                    // storage write below, so nothing new is saved.
                    AuthUser authUser = fetchAuthUser(sir.getAuthToken());
                    String name = authUser.getName();
                    String nick = authUser.getNickname();
                    String token = authUser.getAuthToken();

                    // The nickname is stored as the login, alongside the password and the new
                    // token, so a later info request will find a non-empty token.
                    rmsStorage.setLogin(nick);
                    rmsStorage.setPassword(password);
                    rmsStorage.setToken(token);

                    // An empty or null profile name falls back to the nickname, so for name "" and
                    // nick "bob" both storage and the user:name attribute get "bob".
                    if (name != null && name.length() > 0) {
                        rmsStorage.setName(name);
                        outAttr.set(SignInActionHandler.ATTR_USER_NAME,
                                AttributeCodec.encodeAttribute(name));
                    } else {
                        rmsStorage.setName(nick);
                        outAttr.set(SignInActionHandler.ATTR_USER_NAME,
                                AttributeCodec.encodeAttribute(nick));
                    }

                    outAttr.set(SignInActionHandler.ATTR_AUTH_STATUS,
                            SignInActionHandler.VALUE_CREDENTIALS_STATUS_AUTHORIZED);

                    outAttr.set(SignInActionHandler.ATTR_USER_NICKNAME,
                            AttributeCodec.encodeAttribute(nick));
                    
                } else { // Unsupported auth status
                    // The HTTP response succeeded, but the status was not authorized.
                    result = 12;
                }

                break;

            // Result 5 from the HTTP mapping covers both the captcha challenge and rejected
            // credentials, told apart by the auth status.
            case 5:

                if (sir.getAuthStatus() == SignInRequest.AUTH_STATUS_CAPTCHA_REQUIRED) {

                    // The main data URL is expected to name the local directory that receives the
                    // captcha image.
                    String url = actionData.getUrl();

                    outAttr.set(SignInActionHandler.ATTR_AUTH_STATUS,
                            SignInActionHandler.VALUE_CREDENTIALS_STATUS_CAPTCHA_REQUIRED);
                    outAttr.set(SignInActionHandler.ATTR_USER_LOGIN,
                            AttributeCodec.encodeAttribute(login));
                    outAttr.set(SignInActionHandler.ATTR_USER_PASSWORD,
                            AttributeCodec.encodeAttribute(password));
                    outAttr.set(SignInActionHandler.ATTR_CAPTCHA_ID, AttributeCodec
                            .encodeAttribute(sir.getCaptchaToken()));

                    // If the download fails, the catch below replaces the result, but the captcha
                    // attributes already set stay in outAttr and the URL is not changed.
                    url = fetchCaptcha(sir.getCaptchaURL(), url);
                    actionData.setUrl(url);

                    Log.trace(LOG_PREFIX + "Captcha downloaded to " + url); //$NON-NLS-1$
                    // Reset to 0 so the caller reads the outcome from auth:status rather than
                    // treating the challenge as an error.
                    result = 0;

                } else if (sir.getAuthStatus() == SignInRequest.AUTH_STATUS_BAD_AUTHENTICATION) {

                    outAttr.set(SignInActionHandler.ATTR_AUTH_STATUS,
                            SignInActionHandler.VALUE_CREDENTIALS_STATUS_BAD_CREDENTIALS);
                    outAttr.set(SignInActionHandler.ATTR_USER_LOGIN,
                            AttributeCodec.encodeAttribute(login));

                    // A bad-credential reply is a handled outcome and is reported through
                    // auth:status with result 0.
                    result = 0;

                } else { // Unsupported auth status
                    // Result 5 came back with a status neither handled branch covers.
                    result = 12;
                }

                break;

            default:

                break;
            }

        } catch (ServiceException se) {
            // This catches ServiceExceptions from opening storage, fetchAuthUser and fetchCaptcha,
            // and their code becomes the result.
            result = se.getResult();
        }

        // add response code
        outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
        actionData.setAttributes(outAttr);

        // return response
        responseListener.actionCompleteNotify(action);

    }

}
