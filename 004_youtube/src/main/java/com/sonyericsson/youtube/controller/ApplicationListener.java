package com.sonyericsson.youtube.controller;

/**
 * The application listener.
 */
public interface ApplicationListener {

    /**
     * Notifies the application that it should enter the destroyed state.
     */
    void notifyDestroyed();
}
