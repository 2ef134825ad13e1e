/*
 * Receives progress from a SyncSentMessagesAsyncRequest as three ints: source, amount and
 * imported.
 */
package com.cisco.bce.asyncRequests;

public interface SyncSentMessagesListener {

	void onSyncProgress(SyncSentMessagesAsyncRequest request, int source, int amount,
			int imported);

}
