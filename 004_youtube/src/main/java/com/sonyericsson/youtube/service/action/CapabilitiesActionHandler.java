package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.CapabilityCodec;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Capability;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.youtube.utils.Constants;

/**
 * This action handler writes the capabilities of the web service to the
 * outbound data part of an action. The capabilities indicate what options
 * the service supports for a given upload request. The
 * capabilities are not part of the formal action concept, but still
 * useful. For example, the client can choose not to offer the user the
 * possibility to upload certain types (classes) of content if the destination
 * service doesn't support it.
 */
public class CapabilitiesActionHandler implements ActionHandler {

    /** Maximum length of a content title. */
    private static final int TITLE_MAX_LEN = 60;

    /**
     * Processes the given action.
     *
     * @param action the action to handle
     * @param responseListener the listener to be notified
     *        of actionCompleteNotify
     */
    public void handleAction(
            Action action,
            ActionResponseListener responseListener) {

        // Result code of the action, 0 on success
        int result = 0;

        Capability capability = null;

        // Retrieve the action's main data
        ActionData actionData = action.getMainData();
        // Get the attributes for the action
        Attributes inAttr = actionData.getAttributes();

        // Get the entry or item type to create the capabilities for
        String type = inAttr.get("item:type");

        // Prepare the outgoing data
        Attributes outAttr = new Attributes();
        // The requested type is echoed back, even when it is null or invalid, before any
        // validation.
        outAttr.set("item:type", type);
        try {
            // A missing type gives code 4, while an unknown type gives code 3.
            if (type == null) {
                throw new ServiceException(4);
            }

            // Type specified, create capabilities and set them as outgoing
            // attributes
            if (type.equals("item")) {

                // This service can create new items:
                capability = new Capability("item:type", true);
                // The true flag passed for item:type, together with these allowed values, lists
                // the item kinds a client may ask about.
                capability.addAllowedValue("item");
                capability.addAllowedValue("entry");
                capability.addAllowedValue("credentials");
                capability.addAllowedValue("content");
                addCapability(outAttr, capability);

            } else if (type.equals("credentials")) {
                // Capabilities for credentials
                // user:login
                addCapability(outAttr,
                        new Capability("user:login", true));

                // user:password
                addCapability(outAttr,
                        new Capability("user:password", true));

            } else if (type.equals("content")) {

                // Capabilities for content (resource)
                // content:title.
                addCapability(outAttr,
                        new Capability("content:title",
                        true, TITLE_MAX_LEN));

                // content:description
                addCapability(outAttr,
                        new Capability("content:description",
                        true, Constants.CONTENT_DESCR_MAX_LEN));

                // content:keywords
                addCapability(outAttr,
                        new Capability("content:keywords",
                        true, Constants.KEYWORDS_MAX_LENGTH));

                // content:access
                capability = new Capability("content:access", true);
                // Only these two access values are offered.
                capability.addAllowedValue("public");
                capability.addAllowedValue("private");
                addCapability(outAttr, capability);

            } else {
                // Invalid value, throw
                throw new ServiceException(3);
            }

        } catch (ServiceException se) {

            Log.error(this, "ServiceException performing Capabilities"
                      + " Action Handler: "
                      + se.getMessage());

            // On error, the outgoing attributes may still hold item:type but no capabilities.
            result = se.getResult();
        }

        // Place the result in the outgoing data
        outAttr.set("result",
                    Result.toString(result),
                    0);

        // Set the content parts for the returned data
        actionData.setAttributes(outAttr);

        // Notify the received listener that the request was handled
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Helper method for encoding a capability object into an attribute
     * named with the capability prefix.
     *
     * @param attrib the attributes to add capability to
     * @param capab the capability to encode
     */
    public void addCapability(Attributes attrib, Capability capab) {

        // Each capability is stored under "capability:" plus its name, e.g.
        // "capability:content:title"; adding a second one with the same name overwrites the first.
        String value = CapabilityCodec.encodeCapability(capab);

        // Set the encoded capability under "capability:" + its name
        attrib.set("capability:" + capab.getName(), value);
    }
}
