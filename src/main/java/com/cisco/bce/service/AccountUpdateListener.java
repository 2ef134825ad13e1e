/*
 * Combines the sent-messages sync listener and service host contracts with one account-updated
 * callback taking a user-agent string.
 */
package com.cisco.bce.service;

import com.cisco.bce.asyncRequests.SyncSentMessagesListener;
import com.cisco.bce.dbObject.Account;

@SuppressWarnings({"unused"})
public interface AccountUpdateListener extends SyncSentMessagesListener, ServiceHost {

    void onAccountUpdated(Account account, String userAgent);
}
