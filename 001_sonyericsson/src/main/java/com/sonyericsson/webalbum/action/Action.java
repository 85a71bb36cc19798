package com.sonyericsson.webalbum.action;

import java.util.Vector;

/**
 * An action requested by the host: its name, its main data and its child data.
 */
public class Action {

    private String action;

    /**
     * Exists from construction, so getMainData never returns null.
     */
    private ActionData mainData = new ActionData();

    private Vector childData = new Vector();

    public Action(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public ActionData getMainData() {
        return mainData;
    }

    public int getChildDataCount() {
        return childData.size();
    }

    /**
     * The index must be from 0 to getChildDataCount() - 1; otherwise Vector throws.
     */
    public ActionData getChildData(int index) {
        return (ActionData) childData.elementAt(index);
    }

    /**
     * Appends an empty child data.
     * @return the new child data
     */
    public ActionData addChildData() {
        // Children keep the order in which they were added.
        ActionData data = new ActionData();
        childData.addElement(data);
        return data;
    }
}
