/*
 * Checked ControllerException subtype with empty, message and cause constructors; the controller
 * interface declares it on authorize.
 */
package com.cisco.bce.applicationController;

/**
 * Network Exception.
 */
public class NetworkException extends ControllerException {

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
