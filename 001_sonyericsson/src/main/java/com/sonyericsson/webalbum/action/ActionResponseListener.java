package com.sonyericsson.webalbum.action;

/**
 * Told of an action's progress and, once, of its completion.
 */
public interface ActionResponseListener {

    public void actionProgressNotify(Action action);

    /**
     * The handlers shown set the "result" attribute before calling this.
     */
    public void actionCompleteNotify(Action action);
}
