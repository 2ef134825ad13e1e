/*
 * Checked exception for account-level sync failures, with an optional message.
 */
package com.cisco.bce.emailclient.sync.error;

public class AccountSyncException extends Exception {

    public AccountSyncException() {
        super();
    }

    public AccountSyncException(String message) {
        super(message);
    }
}
