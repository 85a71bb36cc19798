package com.sonyericsson.webalbum.service;

/**
 * Ends an action with a result code, see {@link Result}.
 */
public class ServiceException extends Exception {

    private int result;

    public ServiceException(int result) {
        // The message carries the code, e.g. "result 7".
        super("result " + result);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
