/*
 * Answers a capability query for one item type. The "item:type" attribute of the main data selects
 * a fixed set of Capability descriptions, and each one is encoded into the output attributes. The
 * output replaces the incoming attributes, echoes the queried type and always carries a "result"
 * code. The listener is notified before handleAction returns, so the whole exchange is
 * synchronous.
 */
package com.sonyericsson.picasaweb.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.CapabilityCodec;
import com.sonyericsson.webalbum.model.Capability;
import com.sonyericsson.webalbum.service.Result;

/**
 * Handles service capabilities
 */
public class CapabilitiesActionHandler
                            implements ActionHandler {

    /**
     * Maximum lengths handed to the three-argument Capability constructor for the text attributes.
     */
    private static final int ALBUM_TITLE_MAX_LENGTH = 100;
    private static final int ALBUM_DESCRIPTION_MAX_LENGTH = 1000;
    private static final int CONTENT_DESCRIPTION_MAX_LENGTH = 1000;
    private static final int COMMENT_TEXT_MAX_LENGTH = 1000;

    /**
     * Encodes the capability and stores it in the attributes.
     *
     * @param attr
     * @param capability
     */
    private void addCapability(Attributes attr, Capability capability) {
        // Each capability is stored under its own key made of "capability:" followed by its name,
        // so "album:title" lands at "capability:album:title".
        String value = CapabilityCodec.encodeCapability(capability);
        attr.set(new StringBuffer("capability:")
                        .append(capability.getName()).toString(), value);
    }

    /**
     * @see ActionHandler#handleAction(Action,ActionResponseListener)
     */
    public void handleAction(Action action,
                             ActionResponseListener responseListener) {
        // The result stays 0 for every recognised type. Only a missing type (4) or an unrecognised
        // type (3) changes it.
        int result = 0;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        // A fresh Attributes object is built so that the reply holds only the type, the
        // capabilities and the result, not the request's input.
        Attributes outAttr = new Attributes();

        String type = inAttr.get("item:type");
        Capability capability = null;

        outAttr.set("item:type", type);

        if (type == null) {
            result = 4;
        } else if (type.equals("item")) {
            // For the generic "item" type, the only capability is the list of item types this
            // service accepts, which includes "item" itself.
            capability = new Capability("item:type",
                                        true);
            capability.addAllowedValue("item");
            capability.addAllowedValue("entry");
            capability.addAllowedValue("credentials");
            capability.addAllowedValue("album");
            capability.addAllowedValue("content");
            capability.addAllowedValue("comment");
            addCapability(outAttr, capability);
        } else if (type.equals("credentials")) {
            addCapability(outAttr,
                    new Capability("user:login",
                                    true));
            addCapability(outAttr,
                    new Capability("user:password",
                                    true));
            addCapability(outAttr,
                    new Capability("captcha:id",
                                    false));
            addCapability(outAttr,
                    new Capability("captcha:response",
                                    false));
        } else if (type.equals("album")) {
            addCapability(outAttr,
                    new Capability("album:title",
                                    true, ALBUM_TITLE_MAX_LENGTH));
            addCapability(outAttr,
                    new Capability("album:description",
                                    false, ALBUM_DESCRIPTION_MAX_LENGTH));
            // Album access is limited to the three listed values.
            capability = new Capability(
                    "album:access", true);
            capability.addAllowedValue("public");
            capability.addAllowedValue("private");
            capability.addAllowedValue("contacts");
            addCapability(outAttr, capability);
        } else if (type.equals("content")) {
            addCapability(outAttr,
                    new Capability(
                            "content:description",
                            false, CONTENT_DESCRIPTION_MAX_LENGTH));
            addCapability(outAttr,
                    new Capability("album:id",
                                    true, ALBUM_DESCRIPTION_MAX_LENGTH));
            // Downscaling is offered per content item as a true/false choice. UploadActionHandler
            // reads the same attribute name and matches "true" case-insensitively.
            capability = new Capability(
                    "content:disable-downscaling",
                                    false);
            capability.addAllowedValue(
                    "true");
            capability.addAllowedValue(
                    "false");
            addCapability(outAttr, capability);
        } else if (type.equals("comment")) {
            addCapability(outAttr,
                    new Capability("comment:text",
                                    true, COMMENT_TEXT_MAX_LENGTH));
            addCapability(outAttr,
                    new Capability("content:id",
                                    true, ALBUM_DESCRIPTION_MAX_LENGTH));
        } else {
            // No capabilities are added for an unknown type, so the reply carries only the echoed
            // type and the result.
            result = 3;
        }

        outAttr.set("result", Result.toString(result),
                    0);
        actionData.setAttributes(outAttr);
        // Completion is signalled from inside handleAction, so MainController finishes the
        // invocation before this method returns.
        responseListener.actionCompleteNotify(action);
    }

}
