/*
 * Extends album encoding so that Facebook albums also carry their location. The parent codec
 * writes the common entry attributes first. Then, only when the entry is a FacebookAlbum, its
 * location is encoded and stored under "album:location".
 */
package com.sonyericsson.facebook.model;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.AlbumCodec;
import com.sonyericsson.webalbum.codec.AttributeCodec;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Entry;

/**
 * Encodes / Decodes the <code>Album</code> object to/from Attributes.
 */
public class FacebookAlbumCodec extends AlbumCodec {

    /**
     * The Album Attribute used for album location.
     */
    public static final String ATTR_LOCATION = ":location";

    /**
     * {@inheritDoc}
     */
    protected void encodeEntry(Entry entry, Attributes attr) {
        Log.trace("FacebookAlbumCodec.encodeEntry()");
        super.encodeEntry(entry, attr);
        FacebookAlbum fbAlbum = null;
        if(entry instanceof FacebookAlbum) {
            fbAlbum = (FacebookAlbum)entry;
            // Entries of any other type get only the attributes written by the parent encoding,
            // with no location key.
            attr.set("album:location", AttributeCodec.encodeAttribute(fbAlbum.getLocation()));
        }
    }
}
