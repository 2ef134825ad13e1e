package com.cisco.bce.applicationController;

/**
 * <code>Controller Exception</code>
 *  Base class for controller exceptions
 */
public class ControllerException extends Exception {

    /**
     * Base type for ServiceException, NetworkException and ValidationException, so one catch
     * covers all three.
     */
    public ControllerException() {}
    public ControllerException(String message) { super(message); }
    public ControllerException(Throwable cause) { super(cause); }

}
