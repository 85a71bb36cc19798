package com.sonyericsson.picasaweb.controller;

/**
 * Implemented by the MIDlet; MainController calls it last when stopping.
 */
public interface ApplicationListener {

    /**
     * Called when the application is expected to terminate.
     */
    public void notifyDestroyed();
}
