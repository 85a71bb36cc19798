/*
 * Pulls the session key, user id and secret out of an auth_login response, while the base class
 * still records any error code from an error response.
 */
package com.sonyericsson.facebook.service.xml;

/**
 * A parser for the user service responses.
 */
public class SignInParser extends FacebookParser{

    private static final String AUTH_LOGIN_PATH = "/auth_login_response";
	/**
	 * These stay null unless their element appears, so null after parsing means the response did
	 * not carry that value.
	 */
	private String sessionKey = null;
	private String uid = null;
	private String secret = null;
	
	protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        if( isCurrentPath( AUTH_LOGIN_PATH + "/session_key" ) ) {
            sessionKey = new String (ch, start, length);
        } else if( isCurrentPath( AUTH_LOGIN_PATH + "/uid" ) ) {
            uid = new String(ch, start, length);
        } else if( isCurrentPath( AUTH_LOGIN_PATH + "/secret" ) ) {
            secret = new String (ch, start, length);
        }
    }
	
	public String getSessionValue() {
		return sessionKey;
	}
	
	public String getUidValue() {
		return uid;
	}
	
	public String getSecretValue() {
		return secret;
	}
}
