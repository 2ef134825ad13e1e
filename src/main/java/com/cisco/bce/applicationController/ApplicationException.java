/*
 * Checked exception that either wraps a cause or carries nothing.
 */
package com.cisco.bce.applicationController;

public class ApplicationException extends Exception{

    public ApplicationException(Throwable e) {
        super(e);
    }

    public ApplicationException() {

    }
}
