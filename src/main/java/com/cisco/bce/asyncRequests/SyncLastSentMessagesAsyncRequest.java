/*
 * Sent-message sync that pages through messages with PagedSyncOperation. Before the sync it moves
 * the account's stored messages into the "_temp" partition. After the sync it copies back only the
 * messages that are missing, and copies recipients from the "_temp" table, whether the run
 * succeeded or failed. createSyncBundle builds a complete request ready to be sent as a bundle.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.PagedSyncOperation;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.SyncListener;

public class SyncLastSentMessagesAsyncRequest extends SyncSentMessagesAsyncRequest {

    public static final Parcelable.Creator CREATOR = new SyncLastSentMessagesAsyncRequestCreator();

    public SyncLastSentMessagesAsyncRequest() {
    }

    public SyncLastSentMessagesAsyncRequest(Parcel source) {
        super(source);
    }

    /**
     * Builds a SYNC_NEW request whose query is the account user name. The parent execute later
     * uses that query as the server suffix for the https URL and the auth cache key. The Auth gets
     * the account label as its username and no password is set.
     */
    public static Bundle createSyncBundle(Account account, String host) {
        Request syncRequest = new Request();
        syncRequest.setOperation(RequestStatus.SYNC_NEW);
        syncRequest.setHost(host);
        syncRequest.setQuery(account.getUserName());
        Auth auth = new Auth();
        auth.setUsername(account.getLabel());
        SyncLastSentMessagesAsyncRequest request = new SyncLastSentMessagesAsyncRequest();
        request.setAccount(account);
        request.setSessionId(syncRequest.getQuery());
        request.setAuth(auth);
        request.setRequest(syncRequest);
        // The request itself is stored under the BaseRequest class name key by toBundle.
        return request.toBundle();
    }

    @Override
    protected SyncListener createLoadStrategy(int byId, int messagePackSize, long maxMessages) {
        return new PagedSyncOperation(byId, maxMessages);
    }

    @Override
    protected void prepareTempFolders(DatabaseProvider database, Account account) {
        // super drops and recreates the temp tables first, so the move below fills an empty
        // "_temp" partition.
        super.prepareTempFolders(database, account);
        database.getMessageDao().moveAllMessages(account, "", "_temp",false);
    }

    /**
     * Called by the parent both after a successful sync and after a failure. Copying only missing
     * messages keeps rows that the sync has already written.
     */
    @Override
    protected void restoreFromTemp(DatabaseProvider database, Account account) {
        database.getMessageDao().copyMissingMessages(account, "_temp", "",false);
        database.getServerDao().copyRecipients(account, "_temp", "");
    }
}
