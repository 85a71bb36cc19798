package com.sonyericsson.youtube.service.xml;

import com.sonyericsson.webalbum.xml.XmlParser;

/**
 * Parses the signed-in user's profile entry: the author's name and the YouTube user name.
 */
public class UserInfoParser extends XmlParser {

    /**
     * Both fields start empty, so the getters never return null.
     */
    private String name = "";

    private String nickName = "";

    protected void characters(String tag, char[] ch, int start, int length) {
        if (isCurrentPath("/entry/author/name")) {
            // The text is trimmed; a second match would overwrite the first.
            name = new String(ch, start, length).trim();
        } else if (isCurrentPath("/entry/yt:username")) {
            nickName = new String(ch, start, length).trim();
        }
    }

    /**
     * @return the user's display name, may be empty
     */
    public String getName() {
        return name;
    }

    /**
     * @return the YouTube user name
     */
    public String getNickName() {
        return nickName;
    }
}
