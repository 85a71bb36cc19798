/*
 * Encodes an Album into attributes: first the base id, timestamp and web page, then its title and
 * description escaped as free text, its access value unescaped, and its cover-image resource if it
 * has one. Decoding creates an empty Album that only the base decoding fills.
 */
package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.Album;
import com.sonyericsson.webalbum.model.Entry;

/**
 * Encodes albums: "album:title", "album:description", "album:access" and the cover image.
 */
public class AlbumCodec extends EntryCodec {

    public static final String ITEM_TYPE = "album";

    public AlbumCodec() {
        super(ITEM_TYPE);
    }

    protected Entry createEntry() {
        return new Album();
    }

    protected void encodeEntry(Entry entry, Attributes attr) {
        super.encodeEntry(entry, attr);
        Album album = (Album) entry;
        attr.set(ITEM_TYPE + ":title", AttributeCodec.encodeAttribute(album.getTitle()));
        attr.set(ITEM_TYPE + ":description", AttributeCodec.encodeAttribute(album.getDescription()));
        attr.set(ITEM_TYPE + ":access", album.getAccess());
        encodeResource(entry, "cover-image", attr);
    }
}
