/*
 * Checked exception for storage failures, with an optional cause.
 */
package com.cisco.bce.applicationController;

public class StorageException extends Exception {

    public StorageException() {
    }

    public StorageException(Throwable ex) {
        super(ex);
    }
}
