package com.sonyericsson.webalbum.action;

import java.util.Vector;

/**
 * An ordered list of named attributes; values may be null.
 */
public class Attributes {

    /**
     * Parallel lists: a name and its value always share one index.
     */
    private Vector names = new Vector();

    private Vector values = new Vector();

    /**
     * Returns the value of the named attribute.
     * @param name the attribute name
     * @return the value, or null if there is no such attribute
     */
    public String get(String name) {
        int index = names.indexOf(name);
        // Returns null both for a missing attribute and for one set to null.
        return index < 0 ? null : (String) values.elementAt(index);
    }

    /**
     * Sets an attribute; an existing one keeps its position, a new one is appended.
     * @param name the attribute name
     * @param value the value, may be null
     */
    public void set(String name, String value) {
        int index = names.indexOf(name);
        if (index < 0) {
            names.addElement(name);
            values.addElement(value);
        } else {
            values.setElementAt(value, index);
        }
    }

    /**
     * Sets an attribute at the given position, or last if the list is shorter.
     * @param name the attribute name
     * @param value the value, may be null
     * @param index the position
     */
    public void set(String name, String value, int index) {
        // An existing name is moved, never duplicated. An index past the end appends: with size 2,
        // index 5 inserts at 2. Index 0 puts the attribute first.
        int old = names.indexOf(name);
        if (old >= 0) {
            names.removeElementAt(old);
            values.removeElementAt(old);
        }
        index = Math.min(index, names.size());
        names.insertElementAt(name, index);
        values.insertElementAt(value, index);
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return (String) names.elementAt(index);
    }

    public String getValue(int index) {
        return (String) values.elementAt(index);
    }
}
