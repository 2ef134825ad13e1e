package com.cisco.bce.emailclient.sync.error;

/**
 * Checked failure at folder scope; the message is optional.
 */
public class FolderSyncException extends Exception {

    public FolderSyncException() {
        super();
    }

    public FolderSyncException(String message) {
        super(message);
    }
}
