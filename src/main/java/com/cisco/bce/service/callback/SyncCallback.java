package com.cisco.bce.service.callback;

import com.cisco.bce.asyncRequests.SyncSentMessagesListener;

/**
 * Progress callback a sent-messages sync is given by the service that runs it.
 */
public interface SyncCallback extends SyncSentMessagesListener {
}
