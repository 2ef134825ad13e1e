/*
 * Checked exception extending Exception directly rather than ControllerException, with empty,
 * message and cause constructors.
 */
package com.cisco.bce.applicationController;

/**
 * Auth Exception.
 */
public class AuthException extends Exception {

    public AuthException() {
    }

    public AuthException(String message) {
        super(message);
    }

    public AuthException(Throwable cause) {
        super(cause);
    }
}
