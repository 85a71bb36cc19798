package com.sonyericsson.webalbum.model;

import java.util.Vector;

/**
 * A part of a service's list of entries: the entries from a start index, and the list's total.
 */
public class EntryList {

    private int total;

    private int start;

    private Vector entries;

    /**
     * @param total the number of entries in the whole list
     * @param start the index of the first of these entries in the whole list
     * @param entries the entries
     */
    public EntryList(int total, int start, Vector entries) {
        // The total may be larger than the number of entries held in this part.
        this.total = total;
        this.start = start;
        this.entries = entries;
    }

    public int getTotalNrOfEntries() {
        return total;
    }

    /**
     * @param index an index in the whole list
     * @return the entry, or null if it is not in this part
     */
    public Entry getEntry(int index) {
        // Example: start 20 with 10 entries holds indexes 20 to 29, so index 19 or 30 gives null.
        if (index < start || index - start >= entries.size()) {
            return null;
        }
        return (Entry) entries.elementAt(index - start);
    }
}
