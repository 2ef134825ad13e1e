/*
 * Callback interface that reports a MessageSyncer's progress as processed, total and count values.
 */
package com.cisco.bce.service;

public interface ProgressListener {
	void onProgress(MessageSyncer requester, int processed, int total, int count);
}
