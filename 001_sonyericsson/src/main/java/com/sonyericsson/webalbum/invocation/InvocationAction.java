package com.sonyericsson.webalbum.invocation;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.Attributes;

import java.util.Vector;

import javax.microedition.content.Invocation;

/**
 * An action carried by an invocation. The invocation's URL is the main data URL; its args are
 * "name=value" attributes of the main data until an arg "child=url", which opens a child data
 * that owns the attributes after it, up to the next "child=" arg.
 */
public class InvocationAction extends Action {

    private static final String CHILD = "child";

    private Invocation invocation;

    /**
     * E.g. args {"a=1", "child=u", "b", "child="} give main attribute a="1", a child with URL "u"
     * and b=null, and a child with a null URL. Splits at the first '=', so values may contain '='.
     */
    public InvocationAction(Invocation invocation) {
        super(invocation.getAction());
        this.invocation = invocation;
        ActionData data = getMainData();
        data.setUrl(invocation.getURL());
        String[] args = invocation.getArgs();
        for (int i = 0; i < args.length; i++) {
            int split = args[i].indexOf('=');
            String name = split < 0 ? args[i] : args[i].substring(0, split);
            String value = split < 0 ? null : args[i].substring(split + 1);
            // An attribute named "child" cannot be kept: that arg always opens a child.
            if (name.equals(CHILD)) {
                data = addChildData();
                data.setUrl(value == null || value.length() == 0 ? null : value);
            } else {
                data.getAttributes().set(name, value);
            }
        }
    }

    /**
     * Writes the action's current state into the invocation and returns it.
     * @return the invocation
     */
    public Invocation getInvocation() {
        ActionData data = getMainData();
        Vector args = new Vector();
        // Main attributes go before the first child marker, matching the parse order. Null-valued
        // attributes are skipped, so an arg without '=' does not come back.
        addAttributes(args, data.getAttributes());
        for (int i = 0; i < getChildDataCount(); i++) {
            ActionData child = getChildData(i);
            // A null URL is written as "child=", which parses back to null.
            args.addElement(CHILD + "=" + (child.getUrl() == null ? "" : child.getUrl()));
            addAttributes(args, child.getAttributes());
        }
        String[] array = new String[args.size()];
        args.copyInto(array);
        invocation.setURL(data.getUrl());
        invocation.setArgs(array);
        return invocation;
    }

    private static void addAttributes(Vector args, Attributes attributes) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.getValue(i) != null) {
                args.addElement(attributes.getName(i) + "=" + attributes.getValue(i));
            }
        }
    }
}
