/*
 * Runs an IMAP folder sync by creating an ImapSyncer and giving it the bundle and this object as
 * its SyncCallback. Folder start and end events, errors and completion go to the stored
 * RequestCallback, and after the run the synced count is reported through onProgress. Only the
 * Request is parcelled, so the callback and the session id do not survive parcelling.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.imapsync.ImapSyncer;
import com.cisco.bce.emailclient.imapsync.SyncCallback;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.LoadImapFolderService;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;

public class SyncImapFolderAsyncRequest extends BaseRequest implements SyncCallback {

    /**
     * Android looks up this static field by name when it unparcels the class.
     */
    public static final Parcelable.Creator CREATOR = new SyncImapFolderAsyncRequestCreator();
    private RequestCallback callback;

    private String sessionId;

    private Request request;


    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * The parameter is assigned to a RequestCallback field, so LoadImapFolderService must
     * implement RequestCallback for this to compile.
     */
    public void setCallback(LoadImapFolderService callback) {
        this.callback = callback;
    }

    public SyncImapFolderAsyncRequest() {

    }

    /**
     * Reads only the request, which mirrors writeToParcel. The callback starts out null, so events
     * are dropped until setCallback is called again.
     */
    public SyncImapFolderAsyncRequest(Parcel source) {
        // reconstruct
        request = source.readParcelable(Request.class.getClassLoader());
    }

    /**
     * The syncer runs synchronously on the calling thread and calls back into this object while it
     * runs. The count it returns is passed on with the same bundle after it finishes.
     */
    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 serviceHost, ValueHolder valueHolder, byte[] key, Bundle bundle) {
        ImapSyncer syncer = new ImapSyncer();
        int count = syncer.run(bundle, this);
        if (callback != null) {
            callback.onProgress(bundle, count);
        }
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Every forwarding method checks the callback for null, so a request with no callback set
     * still syncs and just reports nothing.
     */
    @Override
    public void onFolderSelected(Account account, Folder folder) {
        if (callback != null) {
            callback.onFolderSyncStart(account, folder);
        }
    }

    @Override
    public void onError(Bundle bundle, Exception e) {
        if (callback != null) {
            callback.onFailure(bundle, e);
        }
    }

    @Override
    public void onFolderDeselected(Account account, Folder folder) {
        if (callback != null) {
            callback.onFolderSyncEnd(account, folder);
        }

    }

    @Override
    public void onDone() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor, which reads back only this one value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, 0);
    }
}
