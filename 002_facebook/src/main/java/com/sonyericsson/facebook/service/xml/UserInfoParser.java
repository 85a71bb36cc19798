package com.sonyericsson.facebook.service.xml;

import java.util.Hashtable;

import org.xml.sax.Attributes;

/**
 * UserInfoParser
 */
public class UserInfoParser extends FacebookParser {
    /**
     * Holds the index of the user name
     */
    public static final int USER_NAME_INDEX = 0;
    /**
     * Holds the index of the user nickname
     */
    public static final int NICKNAME_INDEX = 1;

    private static final String USER_PATH = "/users_getInfo_response/user";
    private static final String UID_PATH = "/users_getInfo_response/user/uid";
    private static final String USER_NAME_PATH = "/users_getInfo_response/user/name";
    private static final String NICKNAME_NAME_PATH = "/users_getInfo_response/user/first_name";
    private static final String USER_LOCALE_PATH = "/users_getInfo_response/user/locale";

    private String currentUserName = null;
    private String userLocale = null;
    private String currentUserNickName = null;
    private String currentOwner = null;
    private String[] nameNickStrings = null;
    private Hashtable ownerDataHash = new Hashtable();

    /**
     * A new two-slot array starts at each user element, so the name and nickname of one user never
     * carry over into the next user's entry.
     */
    public void startElement(String element, Attributes attributes) {
        super.startElement(element, attributes);
        if (isCurrentPath(USER_PATH)) {
            // Slot USER_NAME_INDEX holds the name and slot NICKNAME_INDEX holds the first name.
            nameNickStrings = new String[2];
        }
    }

    protected void characters(String thisTag, char[] ch, int start,
            int length) {
        super.characters(thisTag, ch, start, length);
        // The null checks skip uid, name and first_name text that arrives before any user element
        // has started.
        if (isCurrentPath(UID_PATH) && nameNickStrings != null) {
            currentOwner = new String(ch, start, length);
        }
        if (isCurrentPath(USER_NAME_PATH) && nameNickStrings != null) {
            currentUserName = new String(ch, start, length);
            nameNickStrings[USER_NAME_INDEX] = new String(
                    ch, start, length);
        }
        if (isCurrentPath(NICKNAME_NAME_PATH) && nameNickStrings != null) {
            currentUserNickName = new String(ch, start, length);
            nameNickStrings[NICKNAME_INDEX] = new String(
                     ch, start, length);
        }
        // The locale has no null check, so it is kept even outside a user element; the last value
        // read wins.
        if (isCurrentPath(USER_LOCALE_PATH)) {
            userLocale = new String(ch, start, length);
        }
    }


    /**
     * A user is stored only when its uid, name and first name have all been read. The base
     * parser's endElement is not called here.
     */
    public final void endElement(String thisTag) {
        if (nameNickStrings != null && nameNickStrings.length == 2 && nameNickStrings[USER_NAME_INDEX] != null
                && nameNickStrings[NICKNAME_INDEX] != null && currentOwner != null
                && thisTag.equals(XMLConstants.XML_USER_TAG)) {
            // The array is stored by reference and keyed by uid; a repeated uid replaces the
            // earlier entry.
            ownerDataHash.put(currentOwner, nameNickStrings);
        }
    }

    /**
     * getUserName
     * @return String - Returns the user name of the last currently parsed user.
     */
    public String getUserName() {
        return currentUserName;
    }

    /**
     * getNickName Please note that the first_name field is used
     * instead of the nick name.
     * @return String - Returns the nick name of the last currently parsed user.
     */
    public String getNickName() {
        return currentUserNickName;
    }

    /**
     * Returns null for an unknown owner, or for one whose entry was skipped because a field was
     * missing.
     */
    public String[] getOwnerData(String owner) {
        return ((String[]) ownerDataHash.get(owner));
    }

    /**
     * getLocale
     * @return The user's desired locale
     */
    public String getLocale() {
        return userLocale;
    }
}
