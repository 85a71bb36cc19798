package com.sonyericsson.webalbum.action;

import java.util.Hashtable;

/**
 * Maps action names to their handlers.
 */
public class ActionHandlerMap {

    private Hashtable handlers = new Hashtable();

    public void addHandler(String action, ActionHandler handler) {
        // A second handler for the same name replaces the first; Hashtable throws on a null name
        // or handler.
        handlers.put(action, handler);
    }

    /**
     * @param action the action name
     * @return the handler, or null if the name is null or has none
     */
    public ActionHandler getHandler(String action) {
        return action == null ? null : (ActionHandler) handlers.get(action);
    }
}
