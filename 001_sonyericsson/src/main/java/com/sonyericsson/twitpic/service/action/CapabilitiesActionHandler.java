package com.sonyericsson.twitpic.service.action;

import com.sonyericsson.twitpic.utils.Constants;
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

/**
 * Handles all incoming capabilities actions
 * Returns the supported capabilities for the passed item type
 */
public class CapabilitiesActionHandler implements ActionHandler {

    /**
     * Not used.
     */
    private static final int TITLE_MAX_LEN = 60;

    /**
     * {@inheritDoc}
     */
    public void handleAction(Action action,
                             ActionResponseListener responseListener) {
        int result = 0;
        Capability capability = null;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();

        // Get the item type
        String type = inAttr.get("item:type");

        Attributes outAttr = new Attributes();
        // The requested type is echoed back, and is null when it was missing.
        outAttr.set("item:type", type);
        try {
            // A missing type gives 4 and an unknown type gives 3.
            if (type == null) {
                throw new ServiceException(4);
            }

            if (type.equals("item")) {
                // If type is item we add the item types that are supported
                capability = new Capability("item:type", true);
                capability.addAllowedValue("item");
                capability.addAllowedValue("entry");
                capability.addAllowedValue("credentials");
                capability.addAllowedValue("content");
                addCapability(outAttr, capability);
            } else {
                if (type.equals("credentials")) {
                    addCapability(outAttr, new Capability("user:login", true));
                    addCapability(outAttr, new Capability("user:password", true));
                } else {
                    if (type.equals("content")) {
                        // The description is required, with a length limit of 100.
                        addCapability(outAttr, new Capability(
                                "content:description", true,
                                Constants.CONTENT_DESCR_MAX_LEN));
                        // Optional, and restricted to the two literal values "true" and "false".
                        capability = new Capability(
                                "content:disable-downscaling", false);
                        capability.addAllowedValue("true");
                        capability.addAllowedValue("false");
                        addCapability(outAttr, capability);
                    } else {
                        // unknown type
                        throw new ServiceException(3);
                    }
                }
            }
        } catch (ServiceException se) {
            Log.error(this, new StringBuffer("ServiceException performing Capabilities Action Handler: ")
                      .append(se.getMessage()).toString());
            result = se.getResult();
        }
        // Written after the try, so it holds 0 or the error code; capabilities added before an
        // error stay in the output.
        outAttr.set("result", Result.toString(result), 0);

        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }

    /**
     * Encodes the passed Capability and saves it in the passed Attributes object.
     * @param attrib the Attributes where the Capability will be stored
     * @param capab the Capability to be stored
     */
    public void addCapability(Attributes attrib, Capability capab) {
        String value = CapabilityCodec.encodeCapability(capab);
        // The key is "capability:" followed by the capability name, e.g. "capability:user:login".
        attrib.set(new StringBuffer("capability:")
                   .append(capab.getName()).toString(), value);
    }

}
