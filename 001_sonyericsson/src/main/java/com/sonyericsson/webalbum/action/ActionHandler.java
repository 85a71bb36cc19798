package com.sonyericsson.webalbum.action;

/**
 * Handles the actions of one name; the outcome goes to the response listener.
 */
public interface ActionHandler {

    /**
     * The handlers shown notify completion either here or later, from a queued job.
     */
    public void handleAction(Action action, ActionResponseListener responseListener);
}
