/*
 * Stores pairs in a Hashtable for lookup and keeps the same keys in a Vector sorted by
 * String.compareTo, so keys() enumerates them in ascending order.
 */
package com.sonyericsson.webalbum.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map of strings whose keys enumerate in ascending order.
 */
public class StringMap {

    private Hashtable map = new Hashtable();

    private Vector keys = new Vector();

    public void put(String key, String value) {
        // A repeated key only replaces its value. A new key goes before the first greater one:
        // with [a, c], put(b) stops at index 1 and gives [a, b, c].
        if (map.put(key, value) == null) {
            int i = 0;
            while (i < keys.size() && ((String) keys.elementAt(i)).compareTo(key) < 0) {
                i++;
            }
            keys.insertElementAt(key, i);
        }
    }

    public String get(String key) {
        return (String) map.get(key);
    }

    public Enumeration keys() {
        return keys.elements();
    }
}
