package com.sonyericsson.picasaweb.service;

import com.sonyericsson.webalbum.log.Log;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Class that handles access to the RMS
 */
public class Database {


    private static final String RECORD_AUTH_TOKEN = "auth-token";

    private AuthUser authUser = null;
    private RecordStore rs;
    private int id = -1;

    /**
     * Database constructor. Creates/opens the database.
     */
    public Database() {
        try {
            // Opening with create set to true makes the store exist on first use.
            rs = RecordStore.openRecordStore(RECORD_AUTH_TOKEN, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record is used; if the store is empty, an empty record is added so
            // that id always points at a record.
            if (re.hasNextElement()) {
                id = re.nextRecordId();
            } else {
                id = rs.addRecord(null, 0, 0);
            }
        } catch (RecordStoreException e) {
            Log.logException(e);
        }
        Log.trace(new StringBuffer("Authorization::AuthorizationStore(): record id = ")
            .append(id).toString());
    }

    /**
     * Load a string.
     *
     * @return A string. Null if nothing stored.
     */
    private String loadString() {
        String s = null;
        try {
            byte[] recordBytes = rs.getRecord(id);
            // An empty or cleared record gives null, which the caller treats as nothing stored.
            if (recordBytes != null) {
                // decode in utf8
                s = new String(recordBytes, "UTF-8");
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        return s;
    }

    /**
     * Store/replace a string.
     *
     * If null is given, the record is cleared.
     *
     * @param s String to store
     * @return true if stored, false otherwise.
     */
    private boolean storeString(String s) {
        boolean success = false;
        try {
            if (s != null) {
                // encode in utf8
                byte[] recordBytes = s.getBytes("UTF-8");
                rs.setRecord(id, recordBytes, 0, recordBytes.length);
            } else {
                // Clearing keeps the record and its id, so later stores still find the same
                // record; it is emptied, as null data is refused.
                rs.setRecord(id, new byte[0], 0, 0);
            }
            success = true;
        } catch (Exception e) {
            Log.logException(e);
        }
        return success;
    }


    /**
     * Store given auth user
     *
     * @param authUser Auth user object to store, null to clear
     * @return true on success, false otherwise
     */
    public synchronized boolean setAuthUser(AuthUser authUser) {
        boolean result = false;
        String s = null;
        if (authUser != null) {
            s = authUser.toString();
        }
        // The cached user is replaced only after the write succeeds, so memory never differs from
        // storage.
        if (storeString(s)) {
            this.authUser = authUser;
            result = true;
        }
        return result;
    }

    /**
     * Retrieve the login data stored in the RMS.
     *
     * @return the loaded auth user.
     */
    public synchronized AuthUser getAuthUser() {

        // The user is loaded from storage once and then cached; getAuthUser never returns null,
        // even when nothing is stored.
        if (authUser == null) {
            authUser = new AuthUser(loadString());
        }

        return authUser;
    }
}
