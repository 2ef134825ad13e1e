/*
 * ControllerException subtype with only no-argument and message constructors and no cause
 * constructor.
 */
package com.cisco.bce.applicationController;

/**
 * Validation Exception.
 */
public class ValidationException extends ControllerException {

    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }

}
