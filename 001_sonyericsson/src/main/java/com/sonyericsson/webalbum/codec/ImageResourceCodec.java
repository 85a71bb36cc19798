/*
 * Adds an image resource's width and height, as decimal strings under "type:width" and
 * "type:height", after the url and content type that the base codec writes.
 */
package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.ImageResource;
import com.sonyericsson.webalbum.model.Resource;

/**
 * Encodes an image resource, with its width and height.
 */
public class ImageResourceCodec extends ResourceCodec {

    protected void encodeResource(Resource resource, String type, Attributes attr) {
        super.encodeResource(resource, type, attr);
        // The cast throws ClassCastException if this codec was registered for a class that is not
        // an ImageResource.
        ImageResource image = (ImageResource) resource;
        attr.set(type + ":width", Integer.toString(image.getWidth()));
        attr.set(type + ":height", Integer.toString(image.getHeight()));
    }
}
