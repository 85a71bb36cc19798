/*
 * Persists the user's login, password, OAuth token and secret, user id, screen name and an xAuth
 * expiry value as one record in a MIDP record store named UserInfo. A single lazily created
 * instance opens the store. setAllData serializes all seven values with writeUTF in field order,
 * and each getter reads the whole record back and returns the value at its field index. The field
 * constants serve both as read selectors and, as decimal strings, as the keys of the map passed to
 * setAllData. delete closes and removes the store and drops the instance, so the next
 * getRMSStorage call recreates it.
 */
package com.sonyericsson.twitpic.utils;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.StringMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSStorage  {
	/**
	 * Set by open in the constructor and cleared by delete; while it is null, reads return empty
	 * strings and writes return false.
	 */
	private RecordStore rs_TwitpicUser;

    final static String REC_STORE = "UserInfo";

    /* Record position. Only one record is used for all items. */
    private final static int RECORD_ID = 1;

    /**
     * Field indexes fix the order of values in the record, and writeAllData and read must list
     * them in that same order; as map keys they are "0" to "6", e.g. "3" for the token secret.
     */
    public final static int LOGIN_FIELD = 0;
    
    public final static int PASSWORD_FIELD = 1;
    
    public final static int OAUTH_TOKEN_FIELD = 2;
    
    public final static int OAUTH_TOKEN_SECRET_FIELD = 3;
    
    public final static int USER_ID_FIELD = 4;
    
    public final static int SCREEN_NAME_FIELD = 5;
    
    public final static int X_AUTH_EXPIRES_FIELD = 6;

    private static RMSStorage rmsAuthInstance;

    private RMSStorage() throws ServiceException {
    	open();
    }

    /**
     * If open fails, the ServiceException leaves the instance null, so the next call tries again.
     */
    public static RMSStorage getRMSStorage() throws ServiceException {
    	if (rmsAuthInstance == null) {
    		rmsAuthInstance = new RMSStorage();
    	}
    	return rmsAuthInstance;
    }

    /**
    * Opens the user info record store, creating it if needed.
    * @exception ServiceException
    */
    private void open() throws ServiceException {
        // open Record Store for read / write
        try {
            // true makes the call create the store if it does not exist yet.
            rs_TwitpicUser = RecordStore.openRecordStore(REC_STORE, true);
        } catch (RecordStoreException rse) {
            Log.error(new StringBuffer("RecordStoreException opening Record Store: ").append(rse.getMessage()).toString());
            throw new ServiceException(10);
        }
    }

   /**
    * Deletes all existing pref data.
    */
    public boolean delete() {
        boolean result = false;
        // A store that is already deleted counts as success.
        if (rs_TwitpicUser != null) {
            try {
                // The store must be closed first, because deleteRecordStore refuses a store this
                // suite still has open.
                rs_TwitpicUser.closeRecordStore();
                RecordStore.deleteRecordStore(REC_STORE);
                result = true;
                rs_TwitpicUser = null;
                // Dropping the instance makes the next getRMSStorage build a new one, which
                // reopens and so recreates an empty store.
                rmsAuthInstance = null;
            } catch (RecordStoreException rse) {
                Log.error(new StringBuffer("RecordStoreException deleting Record Store: ")
                        .append(rse.getMessage()).toString());
            }
        } else {
            result = true;
        }
        return result;

    }

   /**
    * Writes all pref data.
    */
    private boolean writeAllData(StringMap storeListData) {
        boolean result = false;
        if (rs_TwitpicUser != null) {
            if (storeListData != null) {

                ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
                DataOutputStream strmDataType = new DataOutputStream(strmBytes);
                try {
                    // create byte array
                    String login = storeListData.get(Integer.toString(LOGIN_FIELD));
                    String password = storeListData.get(Integer.toString(PASSWORD_FIELD));
                    String oauthToken = storeListData.get(Integer.toString(OAUTH_TOKEN_FIELD));
                    String oauthTokenSecret = storeListData.get(Integer.toString(OAUTH_TOKEN_SECRET_FIELD));
                    String userId = storeListData.get(Integer.toString(USER_ID_FIELD));
                    String screenName = storeListData.get(Integer.toString(SCREEN_NAME_FIELD));
                    String xauthExpires = storeListData.get(Integer.toString(X_AUTH_EXPIRES_FIELD));

                    // Absent values become empty strings, so the record always holds seven
                    // strings, which read expects. A value whose encoded form exceeds 65535 bytes
                    // makes writeUTF throw, and the write then returns false.
                    strmDataType.writeUTF((login != null) ? login : "");
                    strmDataType.writeUTF((password != null) ? password : "");
                    strmDataType.writeUTF((oauthToken != null) ? oauthToken : "");
                    strmDataType.writeUTF((oauthTokenSecret != null) ? oauthTokenSecret : "");
                    strmDataType.writeUTF((userId != null) ? userId : "");
                    strmDataType.writeUTF((screenName != null) ? screenName : "");
                    strmDataType.writeUTF((xauthExpires != null) ? xauthExpires : "");
                    byte[] record = strmBytes.toByteArray();

                    // store data in RecordStore
                    if (rs_TwitpicUser.getNumRecords() == 0) {
                        // In a new store this first record gets id 1, matching RECORD_ID; later
                        // writes overwrite record 1 in place.
                        rs_TwitpicUser.addRecord(record, 0, record.length);
                    } else {
                        rs_TwitpicUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    strmBytes.reset();
                    strmDataType.flush();
                    result = true;
                } catch (RecordStoreException excp) {
                    Log.error(new StringBuffer("RecordStoreException writing data: ").append(excp.getMessage()).toString());
                } catch (IOException ioExcp) {
                    Log.error(new StringBuffer("IOException writing data: ").append(ioExcp.getMessage()).toString());
                } finally {
                    // The finally block closes the streams on every path, including after a failed
                    // write.
                    try {
                        strmBytes.close();
                        strmDataType.close();
                    } catch (IOException ioexcp) {
                        Log.error(new StringBuffer("IOException closing stream: ").append(ioexcp.getMessage()).toString());
                    }
                }
            }
        }
        return result;

    }

   /**
    * Reads pref data.
    */
    private String read(int dataField) {
        // Every value defaults to an empty string, so with no record, a closed store or a failed
        // read the getters return "" rather than null.
        byte[] recData = new byte[0];
        String result = "";
        String login = "";
        String password = "";
        String oAuthToken = "";
        String oAuthTokenSecret = "";
        String userId = "";
        String screenName = "";
        String xAuthExpires = "";
        if (rs_TwitpicUser != null) {

            // Streams over an empty array exist so that the finally block has something to close
            // even when no record is read.
            ByteArrayInputStream strmBytes = new ByteArrayInputStream(recData);
            DataInputStream strmDataType = new DataInputStream(strmBytes);
            try {
                // get byte array from RecordStore and write to input stream
                if (rs_TwitpicUser.getNumRecords() > 0) {
                    // The record is decoded in writeAllData's order; if one read fails, the values
                    // read before it are kept and the later ones stay empty.
                    recData = rs_TwitpicUser.getRecord(RECORD_ID);
                    strmBytes = new ByteArrayInputStream(recData);
                    strmDataType = new DataInputStream(strmBytes);
                    // read strings from inputstream
                    login = strmDataType.readUTF();
                    password = strmDataType.readUTF();
                    oAuthToken = strmDataType.readUTF();
                    oAuthTokenSecret = strmDataType.readUTF();
                    userId = strmDataType.readUTF();
                    screenName = strmDataType.readUTF();
                    xAuthExpires = strmDataType.readUTF();
                    strmBytes.reset();
                }

            } catch (RecordStoreException excp) {
                Log.error(new StringBuffer("RecordStoreException reading data: ").append(excp.getMessage()).toString());
            } catch (IOException ioExcp) {
                Log.error(new StringBuffer("IOException reading data: ").append(ioExcp.getMessage()).toString());
            } finally {
                try {
                    strmBytes.close();
                    strmDataType.close();
                } catch (IOException ioexcp) {
                    Log.error(new StringBuffer("IOException closing stream: ").append(ioexcp.getMessage()).toString());
                }
            }

        }
        // e.g. OAUTH_TOKEN_SECRET_FIELD (3) returns the fourth string; an index outside 0 to 6
        // returns null.
        switch(dataField) {
        case LOGIN_FIELD:
        	result = login;
        	break;
        case PASSWORD_FIELD:
        	result = password;
            break;
        case OAUTH_TOKEN_FIELD:
        	result = oAuthToken;
            break;
        case OAUTH_TOKEN_SECRET_FIELD:
        	result = oAuthTokenSecret;
            break;
        case USER_ID_FIELD:
        	result = userId;
            break;
        case SCREEN_NAME_FIELD:
        	result = screenName;
            break;
        case X_AUTH_EXPIRES_FIELD:
        	result = xAuthExpires;
            break;        
        default:
        	result = null;
            break;
        }
        return result;
    } // read

    /**
     * Every field is rewritten, so a key missing from the map replaces the stored value with an
     * empty string; to change one field, pass all the others too. A null map returns false without
     * touching the store.
     */
    public boolean  setAllData(StringMap storeListData) {
        boolean result = false;
        if (storeListData != null) {
            result = writeAllData(storeListData);
        }
        return result;

    }

    /**
     * Each getter rereads and decodes the whole record, so fetching several fields costs one
     * record read each.
     */
    public String getLogin() {
        return read(LOGIN_FIELD);

    }

    public String getPassword() {
        return read(PASSWORD_FIELD);
    }

    public String getOAuthToken() {
        return read(OAUTH_TOKEN_FIELD);

    }
    public String getOAuthTokenSecret() {
        return read(OAUTH_TOKEN_SECRET_FIELD);
    }

    public String getUserId() {
        return read(USER_ID_FIELD);

    }
    public String getScreenName() {
        return read(SCREEN_NAME_FIELD);
    }
    
    public String getXAuthExpires() {
        return read(X_AUTH_EXPIRES_FIELD);
    }


} // RMSStorage
