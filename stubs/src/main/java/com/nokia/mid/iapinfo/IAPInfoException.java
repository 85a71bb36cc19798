/*
 * Stand-in for the phone's access point error (com.nokia.mid.iapinfo, see IAPInfo).
 */
package com.nokia.mid.iapinfo;

public class IAPInfoException extends Exception {

    public IAPInfoException(String message) {
        super(message);
    }
}
