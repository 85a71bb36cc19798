package com.sonyericsson.youtube.service.xml;

import com.sonyericsson.webalbum.model.EntryList;
import com.sonyericsson.youtube.service.config.Config;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parses pages of a video feed, one after the other, into one list of YouTubeContent entries;
 * the list's total is the feed's openSearch:totalResults.
 */
public class ListVideoParser extends GetVideoInfoParser {

    private Vector entries = new Vector();

    private int total;

    private boolean hasNext;

    public ListVideoParser() {
        // List entries sit under the feed element.
        super("/feed/entry");
    }

    public void startElement(String name, Attributes attrs) {
        super.startElement(name, attrs);
        // Parsing only ever sets hasNext to true. A caller must clear it with setHasNext(false)
        // before each page, or an earlier page's next link stays.
        if (isCurrentPath("/feed/" + Config.XML_LINK)
                && Config.XML_NEXT.equals(attrs.getValue(Config.XML_REL))) {
            hasNext = true;
        }
    }

    protected void characters(String name, char[] ch, int start, int length) {
        super.characters(name, ch, start, length);
        if (isCurrentPath("/feed/openSearch:totalResults")) {
            // Each page's totalResults overwrites the last one; text that is not a number throws
            // NumberFormatException.
            total = Integer.parseInt(new String(ch, start, length).trim());
        }
    }

    public void endElement(String name) {
        // The entry is added when it closes, once all its values are read; entries from every page
        // pile up in one Vector.
        if (isCurrentPath("/feed/entry")) {
            entries.addElement(getContent());
        }
    }

    /**
     * @return the entries of all pages parsed, the first at index 0
     */
    public EntryList getEntries() {
        return new EntryList(total, 0, entries);
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * @return whether the last page links to a next one
     */
    public boolean hasNext() {
        return hasNext;
    }

    /**
     * @return the number of entries parsed so far
     */
    public int getNumberOfVideos() {
        return entries.size();
    }
}
