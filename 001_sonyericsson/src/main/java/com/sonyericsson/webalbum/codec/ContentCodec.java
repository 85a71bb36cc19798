package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Entry;

/**
 * This class is specific for encoding and decoding Content entity objects.
 */
public class ContentCodec extends EntryCodec {

    // Element name for the Content entity object values
    public static final String ITEM_TYPE = "content";

    // Attribute names of supported lists
    public static final String ATTR_TITLE = ":title";
    /**
     * Each attribute suffix is appended to ITEM_TYPE, so the full key is "content:title" and so
     * on; encode and decode must build keys the same way.
     */
    public static final String ATTR_DESCRIPTION = ":description";
    public static final String ATTR_TEXT = ":text";
    public static final String ATTR_ACCESS = ":access";
    public static final String ATTR_MEDIUM = ":medium";
    public static final String ATTR_KEYWORDS = ":keywords";
    public static final String ATTR_DISABLE_RESIZE = ":disable-downscaling";

    /**
     * Construct an Entry Codec with an Content entity object.
     */
    public ContentCodec() {
        // ITEM_TYPE is passed up as the element name, so the base codec and the keys built here
        // share the same "content" prefix.
        super(ITEM_TYPE);
    }

    /**
     * Create a Content entity object.
     *
     * @return An new empty Content entity object.
     */
    protected Entry createEntry() {
        // Returns a bare Content so decodeEntry can cast it; a subclass overriding this must still
        // return a Content or the casts fail.
        return new Content();
    }

    /**
     * Encode a Content entity object to an Attributes object.
     *
     * @param entry The Content entity object to encode.
     * @param attr The Attributes object to fill with the encoded Content entity data.
     */
    protected void encodeEntry(Entry entry, Attributes attr) {
        // Base fields are encoded first; the keys set below are all prefixed and do not clash with
        // the base codec's keys unless it also uses "content:" names.
        super.encodeEntry(entry, attr);

        // Throws ClassCastException if a non-Content entry is passed; callers must pair this codec
        // only with Content objects.
        Content item = (Content) entry;

        Log.trace("ContentCodec.encodeEntry()");
        attr.set(ITEM_TYPE + ATTR_TITLE, AttributeCodec.encodeAttribute(item.getTitle()));
        attr.set(ITEM_TYPE + ATTR_DESCRIPTION, AttributeCodec.encodeAttribute(item.getDescription()));
        attr.set(ITEM_TYPE + ATTR_TEXT, AttributeCodec.encodeAttribute(item.getText()));
        attr.set(ITEM_TYPE + ATTR_MEDIUM, AttributeCodec.encodeAttribute(item.getMedium()));
        attr.set(ITEM_TYPE + ATTR_ACCESS, AttributeCodec.encodeAttribute(item.getAccess()));
        attr.set(ITEM_TYPE + ATTR_KEYWORDS, AttributeCodec.encodeAttribute(item.getKeywords()));
        attr.set(ITEM_TYPE + ATTR_DISABLE_RESIZE, AttributeCodec.encodeAttribute(item.getDisableResize()));
        // The album id goes in raw, without AttributeCodec encoding, and under its own "album:"
        // prefix rather than ITEM_TYPE.
        attr.set("album:id", item.getAlbumId());

        // One resource is written under "content" and one under "thumbnail"; decodeEntry reads
        // neither back, and neither does the base class.
        encodeResource(entry, ITEM_TYPE, attr);
        encodeResource(entry, "thumbnail", attr);
    }

    /**
     * Decode the given Attributes object and fill an Content entity object with those values.
     *
     * @param attr The Attributes object to decode.
     * @param entry Entry object to be filled with the Attributes object data.
     */
    protected void decodeEntry(Attributes attr, Entry entry) {
        // The base decode runs first so the shared fields are filled before the Content-specific
        // ones.
        super.decodeEntry(attr, entry);

        Content item = (Content) entry;

        Log.trace("ContentCodec.decodeEntry()");
        item.setTitle(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_TITLE)));
        item.setDescription(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_DESCRIPTION)));
        item.setText(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_TEXT)));
        item.setMedium(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_MEDIUM)));
        item.setAccess(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_ACCESS)));
        item.setKeywords(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_KEYWORDS)));
        item.setDisableResize(AttributeCodec.decodeAttribute(attr.get(ITEM_TYPE + ATTR_DISABLE_RESIZE)));
        // Read back raw to match the unencoded write in encodeEntry; adding encoding on one side
        // only would corrupt the id.
        item.setAlbumId(attr.get("album:id"));
    }
}
