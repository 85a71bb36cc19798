package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.http.SignInRequest;
import com.sonyericsson.facebook.service.http.UserInfoRequest;
import com.sonyericsson.facebook.service.xml.SignInParser;
import com.sonyericsson.facebook.service.xml.UserInfoParser;
import com.sonyericsson.facebook.utils.RMSAuth;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;

import java.util.Vector;

/**
 * Handler for Sign-in Action.
 * 
 * <h3>Expected Input to the Action</h3>
 * <ul>
 * <li>Action</li>
 * <ul>
 * <li>Data #1
 * <ul>
 * <li>attr: "user:login", value: "Facebook User Email"</li>
 * <li>attr: "user:password", value: "Facebook User Password"</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 * 
 * <h3>Expected Output from the Action</h3>
 * <ul>
 * <li>Action</li>
 * <ul>
 * <li>Data #1
 * <ul>
 * <li>attr: "result", value: "<result integer>"</li>
 * <li>attr: "user:login", value: "<login email>" (only on bad credentials)</li>
 * <li>attr: "user:nickname", value: "<user nick name>"</li>
 * <li>attr: "user:name", value: "<user name>"</li>
 * <li>attr: "auth:status", value: "authorized"|"bad credentials"</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 */
public class SignInActionHandler implements ActionHandler {

    /** Class-specific RMSAuth Instance. */
    private RMSAuth rmsAuth;

    /** Attribute "user:login". */
    private static final String ATTR_USER_LOGIN = "user:login";

    /** Attribute "user:password". */
    private static final String ATTR_USER_PASSWORD = "user:password";

    /** Attribute "user:nickname". */
    private static final String ATTR_USER_NICKNAME = "user:nickname";

    /** Attribute "user:name". */
    private static final String ATTR_USER_NAME = "user:name";

    /** Attribute "auth:status". */
    private static final String ATTR_AUTH_STATUS = "auth:status";

    /** Attribute Value "authorized" for "auth:status". */
    private static final String VALUE_CREDENTIALS_STATUS_AUTHORIZED = "authorized";

    /** Attribute Value "bad credentials" for "auth:status". */
    private static final String VALUE_CREDENTIALS_STATUS_BAD_CREDENTIALS = "bad credentials";

    /**
     * This method handles the Signing in of the User for the given Credentials passed,
     * it validates the user and sends the response back.
     * 
     * @param action Action with the input data specified in the class
     *            documentation, updated with the expected values.
     * @param responseListener listener notified when the action is complete.
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Stays 12 only if no step assigns a result, so the caller never gets an unset result.
        int result = 12;
        // Initial data assignments.
        String sessionKey = null;
        String uid = null;
        String secret = null;
        String name = null;
        String nickname = null;
        String errorCode = "";
        Attributes outAttr = new Attributes();

        // The input is read from, and the output written back to, this same main data.
        ActionData actionData = action.getMainData();

        Attributes inAttr = actionData.getAttributes();
        String login = inAttr.get(ATTR_USER_LOGIN);
        String password = inAttr.get(ATTR_USER_PASSWORD);

        // Creating the parser for Sign-in flow.
        SignInParser parser = new SignInParser();

        // Every ServiceException below, including the bad-credential case, ends in the catch and
        // still reaches the single notify at the end.
        try {
            rmsAuth = RMSAuth.getRMSAuth();
            // If login id or password are not present then throw exception
            if (login == null || password == null) {
                // Missing fields give result 4, and no "auth:status" is set.
                throw new ServiceException(4);
            } else if (login.trim().length() <= 0 || password.trim().length() <= 0) {
                // Blank or whitespace-only credentials count as bad credentials, and the request
                // is never sent.
                outAttr.set(ATTR_AUTH_STATUS, VALUE_CREDENTIALS_STATUS_BAD_CREDENTIALS);
                outAttr.set(ATTR_USER_LOGIN, login);
                // Result 0 with "auth:status" of bad credentials tells the caller the login was
                // rejected, not that the call failed.
                throw new ServiceException(0);
            }
            // Calling the Sign-in Request to perform the sign-in.
            SignInRequest signInReq = new SignInRequest(parser, login, password);
            // A non-zero transport result skips both branches below and is returned as is.
            result = FacebookHttpUtil.doRequest(signInReq);

            // Check for error code returned from the server.
            errorCode = parser.getErrorCode();

            // A server error code is only read when the HTTP call itself succeeded, and it
            // replaces the result.
            if (result == 0 && !errorCode.trim().equalsIgnoreCase("")) {
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                // An authorization error means the credentials were rejected.
                if (result == 5) {
                    // The login is echoed back only in this case and the blank-credentials case,
                    // as the class documentation states.
                    outAttr.set(ATTR_AUTH_STATUS, VALUE_CREDENTIALS_STATUS_BAD_CREDENTIALS);
                    outAttr.set(ATTR_USER_LOGIN, login);
                    // Bad credentials are reported through "auth:status" with result 0.
                    throw new ServiceException(0);
                }
            } else if (result == 0) {
                // Getting the session key and the user id from the xml response.
                sessionKey = parser.getSessionValue();
                // All three values are needed by later requests, so any missing or blank one fails
                // the sign-in with 12 before anything is stored.
                uid = parser.getUidValue();
                secret = parser.getSecretValue();

                Log.trace(this, "Session key retrieved.");
                Log.trace(this, "UID retrieved: " + uid);
                Log.trace(this, "Secret retrieved.");

                if (sessionKey == null || sessionKey.trim().length() <= 0 || uid == null
                        || uid.trim().length() <= 0 || secret == null
                        || secret.trim().length() <= 0) {
                    Log.trace("Failed to retrieve the responses for the sign-in request");
                    throw new ServiceException(12);
                }

                // The session is stored before the user info call, so a failure there still leaves
                // the user signed in with an empty name and nick.
                rmsAuth.setSessionKey(sessionKey);
                rmsAuth.setUid(uid);
                rmsAuth.setSecret(secret);
                // Stale name and nick from an earlier account are cleared here and only refilled
                // if the user info call succeeds.
                rmsAuth.setName("");
                rmsAuth.setNick("");

                // Call user info request to know the user names.
                UserInfoParser userInfoParser = new UserInfoParser();
                // The user info request takes a list of uids; here it holds only the signed-in
                // user.
                Vector uidVector = new Vector();
                uidVector.addElement(uid);
                UserInfoRequest userInfoReq = new UserInfoRequest(userInfoParser, uidVector,
                        sessionKey, secret);
                result = FacebookHttpUtil.doRequest(userInfoReq);

                // Check for error code returned from the server.
                errorCode = userInfoParser.getErrorCode();

                // A user info failure leaves "auth:status" unset even though the session was
                // already stored.
                if (result == 0 && !errorCode.trim().equalsIgnoreCase("")) {
                    result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                } else if (result == 0) {

                    // Set name and nick in rms.
                    name = userInfoParser.getUserName();
                    nickname = userInfoParser.getNickName();
                    rmsAuth.setLocale(userInfoParser.getLocale());

                    // "authorized" is set only once both requests have succeeded.
                    outAttr.set(ATTR_AUTH_STATUS, VALUE_CREDENTIALS_STATUS_AUTHORIZED);
                    // A null name or nickname is left out of the output, and the empty value
                    // stored earlier is kept.
                    if (name != null) {
                        rmsAuth.setName(name);
                        outAttr.set(ATTR_USER_NAME, name);
                    }
                    if (nickname != null) {
                        rmsAuth.setNick(nickname);
                        outAttr.set(ATTR_USER_NICKNAME, nickname);
                    }

                }
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Sign-in Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }
        // This runs on every path, so the listener is always notified exactly once.
        outAttr.set("result", Result.toString(result), 0);
        // Updating action hashtable with output attributes values and sending
        // response.
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }
}
