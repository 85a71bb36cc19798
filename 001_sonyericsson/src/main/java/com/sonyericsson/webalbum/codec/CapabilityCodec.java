package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.model.Capability;

import java.util.Vector;

/**
 * Encodes a capability as "required" or "optional", then ";max-length=N" if it has a maximum
 * length, then ";values=a|b" if it has allowed values.
 */
public class CapabilityCodec {

    /**
     * E.g. required, max length 20 and values a and b give "required;max-length=20;values=a|b". A
     * max length of 0 or less, or an empty values vector, leaves that part out.
     */
    public static String encodeCapability(Capability capability) {
        StringBuffer sb = new StringBuffer(capability.isRequired() ? "required" : "optional");
        if (capability.getMaxLength() > 0) {
            sb.append(";max-length=").append(capability.getMaxLength());
        }
        Vector values = capability.getAllowedValues();
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? ";values=" : "|").append(values.elementAt(i));
        }
        return sb.toString();
    }
}
