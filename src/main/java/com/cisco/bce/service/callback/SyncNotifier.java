/*
 * Forwards every sync progress call unchanged to the listener given at construction, so a service
 * can be used where a SyncCallback is expected.
 */
package com.cisco.bce.service.callback;

import com.cisco.bce.asyncRequests.SyncSentMessagesAsyncRequest;
import com.cisco.bce.asyncRequests.SyncSentMessagesListener;

/**
 * Hands the progress of a sent-messages sync on to the service that started it.
 */
public class SyncNotifier implements SyncCallback {
    /**
     * Set once and kept for the notifier's life; a null given here fails only when the first
     * progress call arrives.
     */
    private final SyncSentMessagesListener service;

    public SyncNotifier(SyncSentMessagesListener service) {
        this.service = service;
    }

    @Override
    public void onSyncProgress(SyncSentMessagesAsyncRequest request, int source, int amount, int imported) {
        service.onSyncProgress(request, source, amount, imported);
    }
}
