package com.sonyericsson.twitpic.controller;

/**
 * Implemented by the MIDlet; MainController calls it last when stopping.
 */
public interface ApplicationListener {
    
    /**
     * Called by an invocation handler when the application
     * is expected to terminate.
     */
    public void notifyDestroyed();

}
