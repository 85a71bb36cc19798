package com.sonyericsson.facebook.controller;

/**
 * Application listener interface.
 */
public interface ApplicationListener {

	/**
	 * Notify the application that it has been destroyed.
	 */
	void notifyDestroyed();

}
