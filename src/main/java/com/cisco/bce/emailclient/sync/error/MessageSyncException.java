/*
 * Checked exception for message-level sync failures, with an optional message.
 */
package com.cisco.bce.emailclient.sync.error;

public class MessageSyncException extends Exception {

    public MessageSyncException() {
        super();
    }

    public MessageSyncException(String message) {
        super(message);
    }
}
