/*
 * Stand-in for the phone's application manager (com.sonyericsson.ams): the user cancelled an install.
 */
package com.sonyericsson.ams;

public class UserCancelledException extends Exception {

    public UserCancelledException(String reason) {
        super(reason);
    }
}
