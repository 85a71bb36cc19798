package com.sonyericsson.webalbum.model;

import java.util.Vector;

/**
 * An attribute that the plug-in takes: whether it is required, its maximum length (0 if none)
 * and its allowed values (any if none).
 */
public class Capability {

    private String name;

    private boolean required;

    /**
     * 0 means there is no limit on the length.
     */
    private int maxLength;

    /**
     * Empty means any value is allowed. The getter returns this same Vector, so changes made
     * through it change the capability.
     */
    private Vector allowedValues = new Vector();

    /**
     * Takes no maximum length (0).
     */
    public Capability(String name, boolean required) {
        this(name, required, 0);
    }

    public Capability(String name, boolean required, int maxLength) {
        this.name = name;
        this.required = required;
        this.maxLength = maxLength;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Vector getAllowedValues() {
        return allowedValues;
    }

    public void addAllowedValue(String value) {
        allowedValues.addElement(value);
    }
}
