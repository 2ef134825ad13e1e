/*
 * Runs a sync by last-modified date for each result callback, using the page size and last sync
 * time fixed at construction. Each call hands its Bundle, account, URL and query map to
 * MessageSyncer.syncByLastModified, with certFingerprint filling the area parameter.
 */
package com.cisco.bce.service;

import android.os.Bundle;

import com.cisco.bce.applicationController.StorageException;
import com.cisco.bce.dbObject.Account;

import java.util.Map;

/**
 * Sync operation that uses indexing by LASTMODIFEDDATE field
 *  */

public class PagedSyncOperation implements SyncListener {
    private int					pageSize;
    /**
     * A value of 0 makes every call run the full create-date sync.
     */
    private long				lastSync;

    public PagedSyncOperation(int pageSize, long lastSync) {
        this.pageSize = pageSize;
        this.lastSync = lastSync;
    }

    @Override
    public void onSyncResult(MessageSyncer messageSyncer,
                             Bundle syncResult, Account account, String syncUrl, String certFingerprint,  Map queryParams, long timestamp) throws StorageException {
        messageSyncer.syncByLastModified(syncResult, account, syncUrl, certFingerprint,queryParams, pageSize, lastSync, timestamp);
    }
}
