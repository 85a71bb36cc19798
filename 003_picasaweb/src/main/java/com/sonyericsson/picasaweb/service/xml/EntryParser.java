package com.sonyericsson.picasaweb.service.xml;

import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.xml.XmlParser;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Collects the Atom entries at a path, each with its id (gphoto:id) and edit URL, from a window
 * of the entries found there.
 */
public abstract class EntryParser extends XmlParser {

    private int first;

    private int count;

    private String entryPath;

    /** The number of entries found so far. */
    private int found = 0;

    private Entry currentEntry;

    private Vector entries = new Vector();

    /**
     * @param first the index of the first entry to keep
     * @param count how many entries to keep
     * @param entryPath the path of the entries, e.g. "/entry" or "/feed/entry"
     */
    protected EntryParser(int first, int count, String entryPath) {
        this.first = first;
        this.count = count;
        this.entryPath = entryPath;
    }

    protected abstract Entry createEntry();

    public void startElement(String name, Attributes attributes) {
        // Each entry element starts a fresh object; links and ids are matched under entryPath.
        if (isCurrentPath(entryPath)) {
            currentEntry = createEntry();
        } else if (currentEntry != null && isCurrentPath(entryPath + "/link")
                && "edit".equals(attributes.getValue("rel"))) {
            currentEntry.setEditUrl(attributes.getValue("href"));
        }
    }

    protected void characters(String name, char[] ch, int start, int length) {
        if (currentEntry != null && isCurrentPath(entryPath + "/gphoto:id")) {
            currentEntry.setId(new String(ch, start, length));
        }
    }

    public void endElement(String name) {
        if (isCurrentPath(entryPath)) {
            // Keeps the window [first, first + count): first 2, count 3 keeps the third to fifth
            // entries. found counts every entry, kept or not.
            if (found >= first && found < first + count) {
                entries.addElement(currentEntry);
            }
            found++;
            // Cleared so links and ids outside an entry are not applied to the last one.
            currentEntry = null;
        }
    }

    /**
     * @return the first entry kept, or null
     */
    public Entry getFirstEntry() {
        // Null when no entry fell in the window.
        return entries.isEmpty() ? null : (Entry) entries.firstElement();
    }
}
