/*
 * Callback that receives a sync result for an account and local folder: the requester, its context
 * bundle, the last server sync marker, a headers map and a time value; implementations may throw
 * StorageException.
 */
package com.cisco.bce.service;

import android.os.Bundle;

import com.cisco.bce.applicationController.StorageException;
import com.cisco.bce.dbObject.Account;

import java.util.Map;

public interface SyncListener {
	void onSyncResult(MessageSyncer requester, Bundle context, Account account,
		String localFolder, String lastServerSync, Map headers, long time) throws StorageException;
}
