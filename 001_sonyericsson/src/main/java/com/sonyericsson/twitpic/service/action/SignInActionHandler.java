/*
 * Signs a user in from the action's percent-encoded "user:login" and "user:password" attributes:
 * the stored account is deleted, an xAuth token request is sent, and the reply's token, secret and
 * screen name are written to RMS together with the login and password. On success the response
 * carries "auth:status" of "authorized" and the screen name. A request failing with result 5 gives
 * "bad credentials" and sends the login back instead. Any other ServiceException leaves only its
 * result code, and the handler then puts "result" first and notifies the listener once.
 */
package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.twitpic.service.http.SignInRequest;
import com.sonyericsson.twitpic.utils.RMSStorage;
import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.AttributeCodec;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.StringMap;

/**
 * Handles all incoming sign-in actions: signs the user in to Twitter with xAuth and stores the
 * account and its token in RMS.
 */
public class SignInActionHandler implements ActionHandler {

    private static final String ATTR_USER_LOGIN = "user:login";

    private static final String ATTR_USER_PASSWORD = "user:password";

    private static final String ATTR_AUTH_STATUS = "auth:status";

    /**
     * {@inheritDoc}
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Stays 0 unless a ServiceException replaces it, so a rejected sign-in still reports 0 and
        // its outcome is read from "auth:status".
        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        // A new attribute list replaces the input one, so the incoming password attribute is not
        // sent back in the response.
        Attributes outAttr = new Attributes();
        try {
            // A missing attribute decodes to null and ends the action with result 4, before
            // anything is deleted.
            String login = AttributeCodec.decodeAttribute(inAttr.get(ATTR_USER_LOGIN));
            String password = AttributeCodec.decodeAttribute(inAttr.get(ATTR_USER_PASSWORD));
            if (login == null || password == null) {
                throw new ServiceException(4);
            }
            // A sign-in replaces the stored account, whose token secret must not sign it.
            RMSStorage.getRMSStorage().delete();
            // Fetched after the delete, so store writes to the storage as it is once the old
            // account is gone.
            RMSStorage rmsStorage = RMSStorage.getRMSStorage();
            String screenName = null;
            try {
                SignInRequest request = new SignInRequest(login, password);
                ActionUtil.doHttpRequest(request);
                screenName = store(rmsStorage, login, password, request.getReply());
            } catch (ServiceException se) {
                // Only result 5 becomes a "bad credentials" status, with screenName left null;
                // every other failure is rethrown to the outer catch.
                if (se.getResult() != 5) {
                    throw se;
                }
            }
            if (screenName != null) {
                outAttr.set(ATTR_AUTH_STATUS, "authorized");
                outAttr.set("user:name", AttributeCodec.encodeAttribute(screenName));
                outAttr.set("user:nickname", AttributeCodec.encodeAttribute(screenName));
            } else {
                outAttr.set(ATTR_AUTH_STATUS, "bad credentials");
                outAttr.set(ATTR_USER_LOGIN, AttributeCodec.encodeAttribute(login));
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Sign-in Action Handler: " + se.getMessage());
            result = se.getResult();
        }
        // Inserted at position 0 so "result" comes before the status and name attributes.
        outAttr.set("result", Result.toString(result), 0);
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Stores the account and the reply's token in RMS.
     * @return the user's screen name
     */
    private String store(RMSStorage rmsStorage, String login, String password, StringMap reply)
            throws ServiceException {
        String screenName = reply.get("screen_name");
        // The token, its secret and the screen name are all required; a reply lacking any of them
        // fails with result 12 before anything is stored.
        if (reply.get("oauth_token") == null || reply.get("oauth_token_secret") == null
                || screenName == null) {
            throw new ServiceException(12);
        }
        // Keys are the RMSStorage field numbers written as decimal strings; user_id and
        // x_auth_expires are copied without being checked.
        StringMap data = new StringMap();
        data.put(Integer.toString(RMSStorage.LOGIN_FIELD), login);
        data.put(Integer.toString(RMSStorage.PASSWORD_FIELD), password);
        data.put(Integer.toString(RMSStorage.OAUTH_TOKEN_FIELD), reply.get("oauth_token"));
        data.put(Integer.toString(RMSStorage.OAUTH_TOKEN_SECRET_FIELD), reply.get("oauth_token_secret"));
        data.put(Integer.toString(RMSStorage.USER_ID_FIELD), reply.get("user_id"));
        data.put(Integer.toString(RMSStorage.SCREEN_NAME_FIELD), screenName);
        data.put(Integer.toString(RMSStorage.X_AUTH_EXPIRES_FIELD), reply.get("x_auth_expires"));
        // A failed write gives result 10, and the previous account has already been deleted by
        // then.
        if (!rmsStorage.setAllData(data)) {
            throw new ServiceException(10);
        }
        return screenName;
    }
}
