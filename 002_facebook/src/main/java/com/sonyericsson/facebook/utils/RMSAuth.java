/*
 * Keeps six user strings (session key, secret, name, nick, uid, locale) in a single record of a
 * persistent MIDP record store, reached through one shared, lazily created instance. Each public
 * setter rejects null or empty input and then calls its private writer. The writer rebuilds the
 * whole record: it fetches the five other fields through the getters, which read and decode the
 * stored record again, and writes all six as modified UTF strings in a fixed order. The first
 * write adds the record and later writes overwrite record 1. delete() removes the store and clears
 * the shared instance, so the next getRMSAuth() opens a fresh store.
 */
package com.sonyericsson.facebook.utils;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps one open RecordStore handle. All six fields live together in record RECORD_ID, so changing
 * any one field means rewriting the whole record.
 */
public class RMSAuth {
    //Record Store Name
    static final String REC_STORE = "UserInfo";
    //Record ID in Record Store
    private static final int RECORD_ID = 1;
    //Fields in Record
    private static final int SESSION_KEY_FIELD = 0;
    /**
     * These indices only tell read() which decoded string to return. The byte layout of the record
     * comes from the order of the writeUTF calls in the writers and the readUTF calls in read(),
     * and all of those must agree.
     */
    private static final int SECRET_FIELD = 1;
    private static final int NAME_FIELD = 2;
    private static final int NICK_FIELD = 3;
    private static final int UID_FIELD = 4;
    private static final int LOCALE_FIELD = 5;
    
    //Handler for the Record Store
    private RecordStore rs_FacebookUser;
    
    //Instance of this class
    private static RMSAuth rmsAuthInstance = null;
    
    
    //Private constructor
    private RMSAuth() throws ServiceException {
        // If opening fails, the ServiceException leaves the constructor, so getRMSAuth() never
        // assigns rmsAuthInstance and the next call tries again.
        open();
    }
    
    //Create a rms auth instance to be used
    public static RMSAuth getRMSAuth() throws ServiceException{
        // The instance is built on the first call, and again after delete() has set the field back
        // to null.
        if(rmsAuthInstance == null){
            rmsAuthInstance = new RMSAuth();
        }
        return rmsAuthInstance;
    }
    
    //Open the Record Store
    private void open() throws ServiceException {
        try {
            // Passing true creates the store when it is missing, so a first run gets an empty
            // store with zero records.
            rs_FacebookUser = RecordStore.openRecordStore(REC_STORE, true );

        } catch (RecordStoreException rse) {
            Log.error("RecordStoreException opening Record Store: "+rse.getMessage());
            // Only the message of the underlying exception is logged. Callers see code 10 and
            // nothing else.
            throw new ServiceException(10);
        }
    }
    
    //Deletes the Record Store
    public boolean delete(){
        // Stays false only when closing or deleting throws, and in that case the handle and the
        // instance are left as they were.
        boolean result = false;
        
        // With no open handle there is nothing to remove, so this counts as success.
        if(rs_FacebookUser != null){
            try {
                // MIDP refuses to delete a store that this MIDlet still has open, so the store
                // must be closed first.
                rs_FacebookUser.closeRecordStore();
                RecordStore.deleteRecordStore(REC_STORE);
                result = true;
                // With the handle cleared, every writer on this old object returns false and
                // read() yields empty strings. Callers must call getRMSAuth() again to get a
                // working instance.
                rs_FacebookUser = null;
                rmsAuthInstance = null;
                
            } catch (RecordStoreException rse) {
                Log.error("RecordStoreException deleting Record Store: "+rse.getMessage());
            }
        }else{
            result = true;
        }
        return result;
    }
    
    //Writes session key to RecordStore
    private boolean writeSessionKey(String sessionKey){
        boolean result = false;
        // Returns false without touching the store when it is not open or the key is null.
        if(rs_FacebookUser != null){
            if(sessionKey != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    // The slot order is 1 session key, 2 secret, 3 name, 4 nick, 5 uid, 6 locale.
                    // The five getters each read and decode the stored record again. On an empty
                    // store they return "", so the first record saved holds the new key plus five
                    // empty strings.
                    sTemp_d.writeUTF(sessionKey);
                    sTemp_d.writeUTF(getSecret());
                    sTemp_d.writeUTF(getName());
                    sTemp_d.writeUTF(getNick());
                    sTemp_d.writeUTF(getUid());
                    // A string whose encoded form is longer than 65535 bytes makes writeUTF throw
                    // an IOException. That is logged below, nothing is stored, and the method
                    // returns false.
                    sTemp_d.writeUTF(getLocale());
                    
                    byte[] record = sTemp_b.toByteArray();
                    // Zero records means nothing has been saved yet. In a freshly created store
                    // the first added record gets ID 1, which RECORD_ID relies on. After that the
                    // record is overwritten in place.
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    // Set only after the add or set call has returned normally.
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    // Runs after both success and failure, so the streams are closed on every path
                    // through the try.
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }    
                }
            }
        }
        return result;
    }
    
    //Writes secret to RecordStore
    private boolean writeSecret(String secret){
        // Same pattern as writeSessionKey, with the new secret placed in slot 2 and the other five
        // fields carried over from the stored record.
        boolean result = false;
        if(rs_FacebookUser != null){
            if(secret != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    sTemp_d.writeUTF(getSessionKey());
                    sTemp_d.writeUTF(secret);
                    sTemp_d.writeUTF(getName());
                    sTemp_d.writeUTF(getNick());
                    sTemp_d.writeUTF(getUid());
                    sTemp_d.writeUTF(getLocale());
                    
                    byte[] record = sTemp_b.toByteArray();
                    // Picks add or overwrite exactly as writeSessionKey does.
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    
    //Writes name to RecordStore
    private boolean writeName(String name){
        // Same pattern as writeSessionKey, with the new name placed in slot 3.
        boolean result = false;
        if(rs_FacebookUser != null){
            if(name != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    sTemp_d.writeUTF(getSessionKey());
                    sTemp_d.writeUTF(getSecret());
                    // The name must stay third because read() decodes it third.
                    sTemp_d.writeUTF(name);
                    sTemp_d.writeUTF(getNick());
                    sTemp_d.writeUTF(getUid());
                    sTemp_d.writeUTF(getLocale());
                    
                    byte[] record = sTemp_b.toByteArray();
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    //Writes nick to RecordStore
    private boolean writeNick(String nick){
        // Same pattern as writeSessionKey, with the new nick placed in slot 4.
        boolean result = false;
        if(rs_FacebookUser != null){
            if(nick != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    sTemp_d.writeUTF(getSessionKey());
                    sTemp_d.writeUTF(getSecret());
                    sTemp_d.writeUTF(getName());
                    sTemp_d.writeUTF(nick);
                    sTemp_d.writeUTF(getUid());
                    sTemp_d.writeUTF(getLocale());
                    
                    byte[] record = sTemp_b.toByteArray();
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    //Writes uid to RecordStore
    private boolean writeUid(String uid){
        // Same pattern as writeSessionKey, with the new uid placed in slot 5.
        boolean result = false;
        if(rs_FacebookUser != null){
            if(uid != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    sTemp_d.writeUTF(getSessionKey());
                    sTemp_d.writeUTF(getSecret());
                    sTemp_d.writeUTF(getName());
                    sTemp_d.writeUTF(getNick());
                    sTemp_d.writeUTF(uid);
                    sTemp_d.writeUTF(getLocale());
                    
                    byte[] record = sTemp_b.toByteArray();
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    //Writes locale to RecordStore
    private boolean writeLocale(String locale){
        // Same pattern as writeSessionKey, with the new locale placed last in slot 6.
        boolean result = false;
        if(rs_FacebookUser != null){
            if(locale != null){
                ByteArrayOutputStream sTemp_b    = new ByteArrayOutputStream();
                DataOutputStream sTemp_d       = new DataOutputStream(sTemp_b);
    
                try{
                    sTemp_d.writeUTF(getSessionKey());
                    sTemp_d.writeUTF(getSecret());
                    sTemp_d.writeUTF(getName());
                    sTemp_d.writeUTF(getNick());
                    sTemp_d.writeUTF(getUid());
                    // Written last, so it is the final string that read() decodes.
                    sTemp_d.writeUTF(locale);
                    
                    byte[] record = sTemp_b.toByteArray();
                    if(rs_FacebookUser.getNumRecords() == 0){
                        rs_FacebookUser.addRecord( record, 0, record.length);
                    }else{
                        rs_FacebookUser.setRecord(RECORD_ID, record, 0, record.length);
                    }
                    sTemp_b.reset();
                    sTemp_d.flush();
                    
                    result = true;
                }catch (RecordStoreException excp){
                    Log.error("RecordStoreException writing data: "+excp.getMessage());
                }catch (IOException ioExcp){
                    Log.error("IOException writing data: "+ioExcp.getMessage());
                }finally{
                    try {
                        sTemp_b.close();
                        sTemp_d.close();
                    } catch (IOException ioexcp) {
                        Log.error("IOException closing stream: "+ioexcp.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    //Reads user data from RecordStore
    private String read(int dataField){
        // Empty until the record is read; the record is then read whole, whatever its size.
        byte recData[]=new byte[0];
        // Every field starts as "". An empty store, a closed handle or a failed read therefore
        // gives "" for any of the six indices. If decoding stops partway, for example after the
        // name, the fields already read keep their values and the later ones stay "".
        String sessionKey = "";
        String secret = "";
        String name = "";
        String nickname = "";
        String uid = "";
        String locale = "";
        
        if(rs_FacebookUser != null){
            // These streams are built over the empty array so that the finally block has something
            // to close even when no record exists. They are replaced once the record is read.
            ByteArrayInputStream sTemp_b = new ByteArrayInputStream( recData );
            DataInputStream sTemp_d    = new DataInputStream( sTemp_b );
            
            try{
                // This is 0 on a fresh store, which leaves every field at "".
                if(rs_FacebookUser.getNumRecords() > 0){
                    // The whole record is fetched on every call, so one getter call costs a full
                    // read and decode of all six strings.
                    recData = rs_FacebookUser.getRecord(RECORD_ID);
                    sTemp_b = new ByteArrayInputStream( recData );
                    sTemp_d = new DataInputStream( sTemp_b );

                    // The reads must follow the write order. For example, a record written with
                    // key "k" and the rest empty decodes as sessionKey "k" and "" for the other
                    // five.
                    sessionKey   = sTemp_d.readUTF();
                    secret = sTemp_d.readUTF();
                    name = sTemp_d.readUTF();
                    nickname = sTemp_d.readUTF();
                    uid = sTemp_d.readUTF();
                    locale = sTemp_d.readUTF();
                    sTemp_b.reset();
                }
            }catch (RecordStoreException excp){
                Log.error("RecordStoreException reading data: "+excp.getMessage());
            }catch (IOException ioExcp){
                Log.error("IOException reading data: "+ioExcp.getMessage());
            }finally{
                try {
                    sTemp_b.close();
                    sTemp_d.close();
                } catch (IOException ioexcp) {
                    Log.error("IOException closing stream: "+ioexcp.getMessage());
                }
            }
        }
        // Only one field is returned, even though all six were decoded. Any index outside 0 to 5
        // returns null.
        switch (dataField){    
            case SESSION_KEY_FIELD:
                return sessionKey;
            case SECRET_FIELD:
                return secret;
            case NAME_FIELD:
                return name;
            case NICK_FIELD:
                return nickname;
            case UID_FIELD:
                return uid;
            case LOCALE_FIELD:
                return locale;
            default: 
                return null;
        }
        
    }
    
    
    //Function to write the session key to the RecordStore
    public boolean setSessionKey(String sessionKey){
        boolean result = false;
        // Null or empty input returns false and leaves the store alone. For example,
        // setSessionKey("") keeps whatever key is already stored, so no setter can clear a field
        // back to "".
        if(sessionKey != null && sessionKey.length() > 0){
            result = writeSessionKey(sessionKey);
        }
        return result;
        
    }
    
    
    //Function to write the secret to the RecordStore
    public boolean setSecret(String secret){
        boolean result = false;
        // Same guard as setSessionKey. The result is whatever writeSecret returns.
        if(secret != null && secret.length() > 0){
            result = writeSecret(secret);
        }
        return result;
    }
    
    
    //Function to write the name to the RecordStore
    public boolean setName(String name){
        boolean result = false;
        // Same guard as setSessionKey. A non-empty name is passed on to writeName.
        if(name != null && name.length() > 0){
            result = writeName(name);
        }
        return result;
    }
    
    
    //Function to write the nick to the RecordStore
    public boolean setNick(String nick){
        boolean result = false;
        // Same guard as setSessionKey. A non-empty nick is passed on to writeNick.
        if(nick != null && nick.length() > 0){
            result = writeNick(nick);
        }
        return result;
    }
    
    
    //Function to write the uid to the RecordStore
    public boolean setUid(String uid){
        boolean result = false;
        // Same guard as setSessionKey. A non-empty uid is passed on to writeUid.
        if(uid != null && uid.length() > 0){
            result = writeUid(uid);
        }
        return result;
    }
    
    
    //Function to write the locale to the RecordStore
    public boolean setLocale(String locale){
        boolean result = false;
        // Same guard as setSessionKey. A non-empty locale is passed on to writeLocale.
        if(locale != null && locale.length() > 0){
            result = writeLocale(locale);
        }
        return result;
    }
    
    
    //Function to get the Session Key
    public String getSessionKey(){
        // Reads the store on each call with no caching. Before any write, or after delete(), this
        // returns "".
        return read(SESSION_KEY_FIELD);
    }
    
    
    //Function to get the Secret 
    public String getSecret(){
        // Also called by every writer except writeSecret, to carry the stored secret into the
        // rebuilt record.
        return read(SECRET_FIELD);
    }
    
    
    //Function to get the Name 
    public String getName(){
        // Returns "" until a name has been stored. The writers call it to keep slot 3 intact.
        return read(NAME_FIELD);
    }
    
    
    //Function to get the Nick
    public String getNick(){
        // Returns "" until a nick has been stored. The writers call it to keep slot 4 intact.
        return read(NICK_FIELD);
    }
    
    
    //Function to get the UID
    public String getUid(){
        // Returns "" until a uid has been stored. The writers call it to keep slot 5 intact.
        return read(UID_FIELD);
    }
    
    
    //Function to get the Locale
    public String getLocale(){
        // Returns "" until a locale has been stored. Every writer except writeLocale calls it to
        // rebuild the last slot.
        return read(LOCALE_FIELD);
    }
}
