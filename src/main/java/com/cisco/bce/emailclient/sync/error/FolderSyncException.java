package com.cisco.bce.emailclient.sync.error;

/**
 * Failure at folder scope; the message is optional.
 */
public class FolderSyncException extends RuntimeException {

    public FolderSyncException() {
        super();
    }

    public FolderSyncException(String message) {
        super(message);
    }
}
