/*
 * Keeps a table from resource class to codec and encodes a resource with the codec registered for
 * its class, writing "type:url" and "type:content-type"; subclasses call the base first, then add
 * their own attributes.
 */
package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.Resource;

import java.util.Hashtable;

/**
 * Encodes a resource into attributes named by its type, e.g. "thumbnail:url".
 */
public class ResourceCodec {

    private static Hashtable codecs = new Hashtable();

    public static void registerCodec(Class resourceClass, ResourceCodec codec) {
        codecs.put(resourceClass, codec);
    }

    static void encode(Resource resource, String type, Attributes attr) {
        // Lookup is by the exact runtime class, so a subclass with no registration of its own
        // finds no codec, and nothing is written.
        ResourceCodec codec = (ResourceCodec) codecs.get(resource.getClass());
        if (codec != null) {
            codec.encodeResource(resource, type, attr);
        }
    }

    protected void encodeResource(Resource resource, String type, Attributes attr) {
        attr.set(type + ":url", resource.getUrl());
        attr.set(type + ":content-type", resource.getContentType());
    }
}
