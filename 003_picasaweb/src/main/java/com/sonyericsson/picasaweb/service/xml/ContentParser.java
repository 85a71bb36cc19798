package com.sonyericsson.picasaweb.service.xml;

import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;

/**
 * Collects photo entries as Content.
 */
public class ContentParser extends EntryParser {

    private String albumId;

    /**
     * @param first the index of the first entry to keep
     * @param count how many entries to keep
     * @param entryPath the path of the entries
     * @param albumId the album of the photos, or null if unknown
     */
    public ContentParser(int first, int count, String entryPath, String albumId) {
        super(first, count, entryPath);
        this.albumId = albumId;
    }

    protected Entry createEntry() {
        Content content = new Content();
        // Every photo gets the same album id, null when the album is not known.
        content.setAlbumId(albumId);
        return content;
    }
}
