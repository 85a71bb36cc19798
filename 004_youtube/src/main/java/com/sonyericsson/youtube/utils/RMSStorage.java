/*
 * Keeps the signed-in user's token, name, login and password on the device in one MIDP record
 * store named "UserInfo". A single shared instance opens the store, creating it if needed. All
 * four values live in one record, written as four writeUTF strings in the order token, name,
 * login, password. Each public setter rewrites the whole record: it reads the other three values
 * through the getters and writes them back with the new one in its slot. Each getter decodes the
 * whole record and returns its own field, or "" when there is no store, no record or a read error.
 * delete() removes the store and clears the shared instance, so the next getRMSStorage() call
 * opens a fresh, empty store.
 */
package com.sonyericsson.youtube.utils;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSStorage {
    /**
     * Null once delete() has succeeded; every read and write checks this first, so after that
     * reads give "" and writes give false.
     */
    private RecordStore rs_YoutubeUser;
    static final String REC_STORE = "UserInfo";
    /**
     * MIDP record IDs start at 1, so the first record added to the empty store gets this ID, and
     * later writes overwrite it in place.
     */
    private static final int RECORD_ID = 1;

    /**
     * These indices only choose which value read() returns; the order of the stored strings is
     * fixed by the writeUTF calls, which use the same sequence.
     */
    private static final int TOKEN_FIELD    = 0; // Where token stored in RMS
    private static final int NAME_FIELD     = 1; // Where user's name stored in RMS
    private static final int LOGIN_FIELD    = 2; // Where user's login stored in RMS
    private static final int PASSWORD_FIELD = 3; // Where user's password stored in RMS

    /**
     * Created lazily by getRMSStorage() and set back to null by a successful delete().
     */
    private static RMSStorage rmsAuthInstance = null;

    private RMSStorage() throws ServiceException {
        open();
    }

    /**
     * If opening the store throws, the assignment never happens and the field stays null, so the
     * next call tries to open the store again.
     */
    public static RMSStorage getRMSStorage() throws ServiceException {
        if (rmsAuthInstance == null) {
            rmsAuthInstance = new RMSStorage(); // create singleton
        }

        return rmsAuthInstance;
    }

    private void open() throws ServiceException {
        try {
            // The true argument creates the store when it does not yet exist, so a first run
            // starts with an empty store rather than failing.
            rs_YoutubeUser = RecordStore.openRecordStore(REC_STORE, true);
        } catch (RecordStoreException rse) {
            Log.error("RecordStoreException opening Record Store: " + rse.getMessage());
            // The RMS error is logged, then replaced by a ServiceException carrying code 10, so
            // callers only handle the service exception type.
            throw new ServiceException(10);
        }
    }

    public boolean delete() {
        boolean result = false;

        if (rs_YoutubeUser != null) {
            try { // delete our store
                // The store must be closed before deleteRecordStore, which refuses to delete a
                // store that is still open.
                rs_YoutubeUser.closeRecordStore();
                RecordStore.deleteRecordStore(REC_STORE);
                result = true;
                rs_YoutubeUser = null;
                // Clearing the singleton makes the next getRMSStorage() build a new instance and
                // recreate the store, instead of handing back this one with its null store.
                rmsAuthInstance = null;
            } catch (RecordStoreException rse) {
                Log.error("RecordStoreException deleting Record Store: " + rse.getMessage());
            }
        } else {
            // A null store means this instance has already deleted it, so the call counts as a
            // success without touching RMS.
            result = true; // already deleted it so the result is a success
        }

        return result;
    }

    private boolean writeToken(String token) {
        boolean result = false;

        if (rs_YoutubeUser != null && token != null) {
            ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
            DataOutputStream strmDataType = new DataOutputStream(strmBytes);

            try {
                // The getters below each read and decode the stored record again. With no record
                // yet they return "", so setToken("abc") on an empty store writes "abc", "", "",
                // "".
                strmDataType.writeUTF(token);
                // writeUTF throws an IOException for a string whose encoded form exceeds 65535
                // bytes; that is caught below and the method returns false.
                strmDataType.writeUTF(getName());
                strmDataType.writeUTF(getLogin());
                strmDataType.writeUTF(getPassword());

                byte[] record = strmBytes.toByteArray();

                // The first write adds the record, which then gets ID 1; every later write
                // replaces that record rather than adding another.
                if (rs_YoutubeUser.getNumRecords() == 0) {
                    rs_YoutubeUser.addRecord(record, 0, record.length);
                } else { // assume that there's only one record in this store.
                    rs_YoutubeUser.setRecord(RECORD_ID, record, 0, record.length);
                }

                // The record bytes have already been copied out by toByteArray(), so resetting the
                // buffer does not change what was stored.
                strmBytes.reset();
                strmDataType.flush();

                result = true;

            } catch (RecordStoreException excp) {
                Log.error("RecordStoreException writing data: " + excp.getMessage());
            } catch (IOException ioExcp) {
                Log.error("IOException writing data: " + ioExcp.getMessage());
            } finally {
                try { // close the streams (freeing up memory)
                    strmBytes.close();
                    strmDataType.close();
                } catch (IOException ioexcp) {
                    Log.error("IOException closing stream: " + ioexcp.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Same read-merge-write sequence as writeToken, with the new value in the name slot, the
     * second string.
     */
    private boolean writeName(String name) {
        boolean result = false;

        if (rs_YoutubeUser != null && name != null) {
            ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
            DataOutputStream strmDataType = new DataOutputStream(strmBytes);

            try {

                strmDataType.writeUTF(getToken());
                strmDataType.writeUTF(name);
                strmDataType.writeUTF(getLogin());
                strmDataType.writeUTF(getPassword());

                byte[] record = strmBytes.toByteArray();

                if (rs_YoutubeUser.getNumRecords() == 0) {
                    rs_YoutubeUser.addRecord(record, 0, record.length);
                } else { // assume that there's only one record in this store.
                    rs_YoutubeUser.setRecord(RECORD_ID, record, 0, record.length);
                }

                strmBytes.reset();
                strmDataType.flush();

                result = true;

            } catch (RecordStoreException excp) {
                Log.error("RecordStoreException writing data: " + excp.getMessage());
            } catch (IOException ioExcp) {
                Log.error("IOException writing data: " + ioExcp.getMessage());
            } finally {
                try { // close the streams (freeing up memory)
                    strmBytes.close();
                    strmDataType.close();
                } catch (IOException ioexcp) {
                    Log.error("IOException closing stream: " + ioexcp.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Same read-merge-write sequence as writeToken, with the new value in the login slot, the
     * third string.
     */
    private boolean writeLogin(String login) {
        boolean result = false;

        if (rs_YoutubeUser != null && login != null) {
            ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
            DataOutputStream strmDataType = new DataOutputStream(strmBytes);

            try {

                strmDataType.writeUTF(getToken());
                strmDataType.writeUTF(getName());
                strmDataType.writeUTF(login);
                strmDataType.writeUTF(getPassword());

                byte[] record = strmBytes.toByteArray();

                if (rs_YoutubeUser.getNumRecords() == 0) {
                    rs_YoutubeUser.addRecord(record, 0, record.length);
                } else { // assume that there's only one record in this store.
                    rs_YoutubeUser.setRecord(RECORD_ID, record, 0, record.length);
                }

                strmBytes.reset();
                strmDataType.flush();

                result = true;

            } catch (RecordStoreException excp) {
                Log.error("RecordStoreException writing data: " + excp.getMessage());
            } catch (IOException ioExcp) {
                Log.error("IOException writing data: " + ioExcp.getMessage());
            } finally {
                try { // close the streams (freeing up memory)
                    strmBytes.close();
                    strmDataType.close();
                } catch (IOException ioexcp) {
                    Log.error("IOException closing stream: " + ioexcp.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Same read-merge-write sequence as writeToken, with the new value in the password slot, the
     * fourth string.
     */
    private boolean writePassword(String password) {
        boolean result = false;

        if (rs_YoutubeUser != null && password != null) {
            ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
            DataOutputStream strmDataType = new DataOutputStream(strmBytes);

            try {

                strmDataType.writeUTF(getToken());
                strmDataType.writeUTF(getName());
                strmDataType.writeUTF(getLogin());
                strmDataType.writeUTF(password);

                byte[] record = strmBytes.toByteArray();

                if (rs_YoutubeUser.getNumRecords() == 0) {
                    rs_YoutubeUser.addRecord(record, 0, record.length);
                } else { // assume that there's only one record in this store.
                    rs_YoutubeUser.setRecord(RECORD_ID, record, 0, record.length);
                }

                strmBytes.reset();
                strmDataType.flush();

                result = true;

            } catch (RecordStoreException excp) {
                Log.error("RecordStoreException writing data: " + excp.getMessage());
            } catch (IOException ioExcp) {
                Log.error("IOException writing data: " + ioExcp.getMessage());
            } finally {
                try { // close the streams (freeing up memory)
                    strmBytes.close();
                    strmDataType.close();
                } catch (IOException ioexcp) {
                    Log.error("IOException closing stream: " + ioexcp.getMessage());
                }
            }
        }
        return result;
    }

    private String read(int dataField) {
        String token, name, login, password;

        // These defaults are what callers get when there is no store or no record, or when
        // decoding stops early.
        token = "";
        name = "";
        login = "";
        password = "";
        byte[] recData = null;

        try {
            if (rs_YoutubeUser != null && rs_YoutubeUser.getNumRecords() > 0) {
                int dataSize = rs_YoutubeUser.getRecordSize(RECORD_ID);
                recData = new byte[dataSize];
                // ByteArrayInputStream reads the array it was given rather than a copy, so
                // getRecord filling recData afterwards is seen by the stream.
                ByteArrayInputStream strmBytes = new ByteArrayInputStream(recData);
                DataInputStream strmDataType = new DataInputStream(strmBytes);

                try {
                    rs_YoutubeUser.getRecord(RECORD_ID, recData, 0);

                    // Reads must follow the write order exactly. If a readUTF fails, the fields
                    // already read keep their values and the rest stay "".
                    token = strmDataType.readUTF();
                    name = strmDataType.readUTF();
                    login = strmDataType.readUTF();
                    password = strmDataType.readUTF();

                    strmBytes.reset();
                } catch (RecordStoreException excp) {
                    Log.error("RecordStoreException reading data: " + excp.getMessage());
                } catch (IOException ioExcp) {
                    Log.error("IOException reading data: " + ioExcp.getMessage());
                } finally {
                    try { // close streams (freeing up memory)
                        strmBytes.close();
                        strmDataType.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: " + ioexcp.getMessage());
                    }
                }
            }

            // An index outside 0 to 3 matches no case and falls through to the final return of "".
            switch (dataField) { // return the field selected
                case TOKEN_FIELD:
                    return token;
                case NAME_FIELD:
                    return name;
                case LOGIN_FIELD:
                    return login;
                case PASSWORD_FIELD:
                    return password;
            }
        } catch (RecordStoreException excp) {
            Log.error("RecordStoreException get recode size: " + excp.getMessage());
        }

        return "";
    }

    /**
     * Null or empty values are rejected before any RMS access, and the method returns false. For
     * example, setToken("") leaves the stored record unchanged, so the setters can never store an
     * empty token.
     */
    public boolean setToken(String token) {
        boolean result = false;
        if (token != null && token.length() > 0) {
            result = writeToken(token);
        }
        return result;
    }

    public boolean setName(String name) {
        boolean result = false;
        if (name != null && name.length() > 0) {
            result = writeName(name);
        }
        return result;
    }

    public boolean setLogin(String login) {
        boolean result = false;
        if (login != null && login.length() > 0) {
            result = writeLogin(login);
        }
        return result;
    }

    public boolean setPassword(String password) {
        boolean result = false;
        if (password != null && password.length() > 0) {
            result = writePassword(password);
        }
        return result;
    }

    /**
     * Each getter call opens and decodes the full record, so reading all four fields costs four
     * record reads.
     */
    public String getToken() {
        return read(TOKEN_FIELD);
    }

    public String getName() {
        return read(NAME_FIELD);
    }

    public String getLogin() {
        return read(LOGIN_FIELD);
    }

    public String getPassword() {
        return read(PASSWORD_FIELD);
    }
}
