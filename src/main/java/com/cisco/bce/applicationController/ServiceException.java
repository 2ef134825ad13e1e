/*
 * Checked ControllerException subtype declared by createSession, uploadData and fetchStatus, with
 * empty, message and cause constructors.
 */
package com.cisco.bce.applicationController;

/**
 * Service Exception.
 */
public class ServiceException extends ControllerException {

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

}
