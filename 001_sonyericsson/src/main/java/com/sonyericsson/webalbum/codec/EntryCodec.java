package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.Resource;

import java.util.Hashtable;

/**
 * Encodes entries into attributes and decodes them back. Each entry class is registered with
 * its codec; attributes name their codec by "item:type". Attribute names are the item type, a
 * colon and the field, e.g. "content:id".
 */
public abstract class EntryCodec {

    public static final String ATTR_ITEM_TYPE = "item:type";

    /**
     * Lookups use the exact class, so a subclass of a registered class has no codec unless it is
     * registered itself.
     */
    private static Hashtable classCodecs = new Hashtable();

    private static Hashtable typeCodecs = new Hashtable();

    private String itemType;

    protected EntryCodec(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Registers in both maps; registering a class or item type again replaces the earlier codec
     * for every caller, since the maps are static.
     */
    public static void registerCodec(Class entryClass, EntryCodec codec) {
        classCodecs.put(entryClass, codec);
        typeCodecs.put(codec.itemType, codec);
    }

    /**
     * @param entry the entry
     * @return its attributes; empty if its class has no codec
     */
    public static Attributes encodeEntry(Entry entry) {
        Attributes attr = new Attributes();
        EntryCodec codec = (EntryCodec) classCodecs.get(entry.getClass());
        if (codec != null) {
            // Without a codec no item:type is set, so decodeEntry returns null for such
            // attributes.
            attr.set(ATTR_ITEM_TYPE, codec.itemType);
            codec.encodeEntry(entry, attr);
        }
        return attr;
    }

    /**
     * @param attr the attributes
     * @return the entry they describe, or null if their item type has no codec
     */
    public static Entry decodeEntry(Attributes attr) {
        String type = attr.get(ATTR_ITEM_TYPE);
        EntryCodec codec = type == null ? null : (EntryCodec) typeCodecs.get(type);
        if (codec == null) {
            return null;
        }
        Entry entry = codec.createEntry();
        codec.decodeEntry(attr, entry);
        return entry;
    }

    protected abstract Entry createEntry();

    protected void encodeEntry(Entry entry, Attributes attr) {
        attr.set(itemType + ":id", entry.getId());
        // A timestamp of 0 counts as unset and is left out.
        if (entry.getTimestamp() != 0) {
            attr.set(itemType + ":timestamp", Long.toString(entry.getTimestamp()));
        }
        attr.set(itemType + ":webpage-url", entry.getWebPageUrl());
    }

    protected void decodeEntry(Attributes attr, Entry entry) {
        entry.setId(attr.get(itemType + ":id"));
        entry.setWebPageUrl(attr.get(itemType + ":webpage-url"));
    }

    /**
     * Encodes the entry's resource of the given type, if it has one, under that type's names.
     */
    protected void encodeResource(Entry entry, String type, Attributes attr) {
        // An entry with no resource of that type writes nothing.
        Resource resource = entry.getResource(type);
        if (resource != null) {
            ResourceCodec.encode(resource, type, attr);
        }
    }
}
