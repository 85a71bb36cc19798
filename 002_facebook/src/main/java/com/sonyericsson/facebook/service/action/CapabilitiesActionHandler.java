/*
 * Answers a capability query for one item type. For each attribute the service accepts, it builds
 * a Capability with a boolean flag and, for most attributes, a maximum length, then encodes it
 * under "capability:<name>". The requested item:type is echoed and the result code added before
 * the main data's attributes are replaced and the listener is notified. Unlike the add handler,
 * the echo stays on both success and failure.
 */
package com.sonyericsson.facebook.service.action;

import com.sonyericsson.facebook.utils.Constants;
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
 * The Capabilities Action Handler class which provides details of the
 * capabilities of an underlying service.
 */
public class CapabilitiesActionHandler implements ActionHandler {

    /**
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction(com.sonyericsson.webalbum.action.Action,
     *      com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        // Stays 0 unless a branch throws; no branch performs work that can fail other than type
        // selection.
        int result = 0;
        Capability capability = null;
        ActionData actionData = action.getMainData();
        Attributes inAttr = actionData.getAttributes();
        // Matching below is exact and case-sensitive, unlike the add handler, so "Album" gives
        // result 3. A missing type gives 4.
        String type = inAttr.get("item:type");

        Attributes outAttr = new Attributes();
        outAttr.set("item:type", type);
        try {
            if (type == null) {
                throw new ServiceException(4);
            } else if (type.equals("item")) {
                // For the "item" query, a single capability lists every supported item type as an
                // allowed value of item:type.
                capability = new Capability("item:type", true);
                capability.addAllowedValue("item");
                capability.addAllowedValue("entry");
                capability.addAllowedValue("credentials");
                capability.addAllowedValue("album");
                capability.addAllowedValue("content");
                capability.addAllowedValue("comment");
                addCapability(outAttr, capability);
            } else if (type.equals("credentials")) {
                // The credential capabilities carry no length argument, unlike those of the other
                // types.
                addCapability(outAttr, new Capability("user:login", true));
                addCapability(outAttr, new Capability("user:password", true));
            } else if (type.equals("album")) {
                // Only the title is flagged true among the album attributes; description and
                // location are false.
                addCapability(outAttr, new Capability("album:title", true, Constants.ALBUM_TITLE_MAX_LENGTH));
                addCapability(outAttr,
                        new Capability("album:description", false, Constants.ALBUM_DESCR_MAX_LEN));
                addCapability(outAttr, new Capability("album:location", false, Constants.LOCATION_MAX_LEN));
            } else if (type.equals("content")) {
                addCapability(outAttr,
                        new Capability("content:description", false, Constants.CONTENT_DESCR_MAX_LEN));
                // The id limits use a literal 1000 rather than a value from Constants.
                addCapability(outAttr, new Capability("album:id", true, 1000));
            } else if (type.equals("comment")) {
                addCapability(outAttr, new Capability("comment:text", true, Constants.COMMENT_MAX_LEN));
                addCapability(outAttr, new Capability("content:id", true, 1000));
            } else {
                throw new ServiceException(3);
            }
        } catch (ServiceException se) {
            Log.error(this, "ServiceException performing Capabilities Action Handler: "
                    + se.getMessage());
            result = se.getResult();
        }

        // Exceptions are thrown before any capability is added, so on failure the attributes hold
        // just item:type and result.
        outAttr.set("result",
                Result.toString(result),
                0);
        actionData.setAttributes(outAttr);
        responseListener.actionCompleteNotify(action);
    }


    /**
     * Add Capability to Attributes Object
     * 
     * @param attrib <code>Attributes</code> object to add the capability to
     * @param capab <code>Capability</code> object to be added
     */
    public void addCapability(Attributes attrib, Capability capab) {
        // The key is the capability's own name with "capability:" in front. For example,
        // "album:title" becomes "capability:album:title".
        String value = CapabilityCodec.encodeCapability(capab);
        attrib.set("capability:" + capab.getName(), value);
    }

}
