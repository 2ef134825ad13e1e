/*
 * Syncs sent messages for one account. The steps, in order, are: check the service components,
 * read the last sync date, move data into temp tables, run a subclass-supplied sync strategy
 * through a MessageSyncer, save the new sync date, and finally restore from temp and cache the
 * credentials inside one database transaction. Every failure path marks the Request with retries
 * 1003 and puts it in the bundle under the Request class name, which is how callers read the
 * outcome. Subclasses decide the strategy, how temp tables are filled and how they are merged
 * back.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.AccountUpdateListener;
import com.cisco.bce.service.MessageSyncer;
import com.cisco.bce.service.ProgressListener;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.service.SyncListener;
import com.cisco.bce.service.listener.RequestListener;

import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public abstract class SyncSentMessagesAsyncRequest extends SdkAsyncRequest implements ProgressListener {

    /**
     * account, auth and request are the only parcelled state. The listeners must be set again
     * after unparcelling.
     */
    private Account account;
    private Auth auth;

    private Request request;
    private SyncSentMessagesListener callback;
    private AccountUpdateListener requestCallback;

    @Override
    public Request getRequest() {
        return request;
    }

    /**
     * Returning null makes execute throw IllegalStateException, which sends the run down the
     * failure path.
     */
    protected abstract SyncListener createLoadStrategy(int byId, int messagePackSize, long maxMessages);

    public SyncSentMessagesAsyncRequest() {
    }

    public void setCallback(SyncSentMessagesListener callback) {
        this.callback = callback;
    }

    public void setRequestCallback(AccountUpdateListener requestCallback) {
        this.requestCallback = requestCallback;
    }

    public SyncSentMessagesAsyncRequest(Parcel source) {
        // reconstruct
        account = source.readParcelable(Account.class.getClassLoader());
        auth = source.readParcelable(Auth.class.getClassLoader());
        request = source.readParcelable(Request.class.getClassLoader());
    }

    /**
     * Drops and then recreates both temp tables, so every run starts with empty ones. Subclasses
     * that override this call super first.
     */
    protected void prepareTempFolders(DatabaseProvider database, Account account) {
        database.getServerDao().dropTable(account, "_temp");
        database.getMessageDao().dropPartitionTable(account, "_temp");
        database.getMessageDao().createPartitionTable(account, "_temp");
        database.getServerDao().createTable(account, "_temp");
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }


    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * account must be set beforehand, because its config path is read with no null check. A null
     * auth or request is replaced with an empty object.
     */
    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 serviceHost, ValueHolder valueHolder, byte[] key, Bundle bundle) {
        Account account1 = account;
        Auth auth1 = this.auth != null ? this.auth : new Auth();
        Request syncRequest = this.request != null ? this.request : new Request();

        String userName = auth1.getUsername();
        String password = auth1.getPassword();
        String host = syncRequest.getHost();
        String serverSuffix = syncRequest.getQuery();
        String preferencesKey = this.account.getConfigPath();

        ServiceComponents serviceComponents = serviceHost.getServices();
        // The first two early exits set no token because the storage resources may be missing. The
        // later ones can read the failure message from res.
        if (serviceComponents == null) {
            syncRequest.setRetries(1003);
            bundle.putParcelable(Request.class.getName(), syncRequest);
            return;
        }
        StringResources res = serviceComponents.getStorage();
        if (res == null) {
            syncRequest.setRetries(1003);
            bundle.putParcelable(Request.class.getName(), syncRequest);
            return;
        }
        SharedPreferences sharedPreferences = serviceComponents.getPreferences(preferencesKey);
        if (sharedPreferences == null) {
            syncRequest.setRetries(1003);
            syncRequest.setToken(res.getString(R.string.msg_general_app_failure));
            bundle.putParcelable(Request.class.getName(), syncRequest);
            return;
        }
        DatabaseProvider databaseProvider = serviceComponents.getDatabase();
        if (databaseProvider == null) {
            syncRequest.setRetries(1003);
            syncRequest.setToken(res.getString(R.string.msg_general_app_failure));
            bundle.putParcelable(Request.class.getName(), syncRequest);
            return;
        }
        //Load last sync date
        long lastSyncDate = sharedPreferences.getLong(res.getString(R.string.prefkey_last_sync_date), 0);

        Request response = null;
        long newLastSyncDate = 0;
        boolean success = true;
        try {
            // This runs inside the try block, so a failure while moving data still reaches the
            // restore step below.
            prepareTempFolders(databaseProvider, account1);

            //build request parameters
            EncryptionPrefs encryptionPrefs = new EncryptionPrefs(serviceComponents.getStorage());
            Map params = encryptionPrefs.buildRequestParams(serviceComponents.getPreferences(preferencesKey));
            if (params.containsKey("external.secure.url")) {
                Object externalSecureUrl = params.get("external.secure.url");
                if (externalSecureUrl != null && !externalSecureUrl.toString().startsWith("https://")) {
                    params.remove("external.secure.url");
                }
            }
            if (!params.containsKey("external.secure.url")) {
                params.put("external.secure.url", "https://" + serverSuffix);
            }

            MessageSyncer messageSyncer = new MessageSyncer(serviceComponents,serviceHost.getController(),this);
            messageSyncer.setCallback(getListener());
            messageSyncer.setListener(this);
            // The id of the contact found for the account id and user name is what reaches the
            // strategy as its final argument.
            long maxCountFolder = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(this.account.getId(), this.account.getUserName()).getId();
            // The values 100 and 0 fill byId and messagePackSize, and lastSyncDate goes into the
            // third position.
            SyncListener loadStrategy = createLoadStrategy(100, 0, lastSyncDate);
            if (loadStrategy == null) {
                throw new IllegalStateException("Load strategy not initialized");
            }
            loadStrategy.onSyncResult(messageSyncer, bundle, account1, password, host, params, maxCountFolder);

            // Bundle.getLong returns 0 when the strategy did not store this key, which resets the
            // saved sync date to 0 for the next run.
            newLastSyncDate = bundle.getLong("updatedLastSyncMillis");
            sharedPreferences.edit().putLong(res.getString(R.string.prefkey_last_sync_date), newLastSyncDate).commit();
            // Read back so that the retries value the sync left decides whether credentials are
            // cached.
            response = bundle.getParcelable(Request.class.getName());
        } catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".syncSentMessages: " + ExceptionUtils.getFullStackTrace(e));
            success = false;
        }
        // Restore errors here are only logged, and the failure result is written whatever they
        // were. Unlike the commit-failure branch below, this path does not call
        // getListener().onRequestFailed.
        if (!success) {
            //bring stored messages back from the temp folder so the next sync keeps them
            databaseProvider.beginTransaction();
            try {
                restoreFromTemp(databaseProvider, account1);
                databaseProvider.setTransactionSuccessful();
            } catch (Exception restoreError) {
                ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".syncSentMessages: " + ExceptionUtils.getFullStackTrace(restoreError));
            } finally {
                databaseProvider.endTransaction();
            }
            syncRequest.setRetries(1003);
            syncRequest.setToken(serviceHost.getServices().getStorage().getString(R.string.msg_general_app_failure));
            bundle.putParcelable(Request.class.getName(), syncRequest);
            if (requestCallback != null) {
                requestCallback.onAccountUpdated(account1, syncRequest.getToken());
            }
            return;
        }
        // Restoring and caching credentials share one transaction, and setTransactionSuccessful is
        // reached only when both finish.
        databaseProvider.beginTransaction();
        try {
            //commit changes to real folder from temp one after sync
            restoreFromTemp(databaseProvider, account1);
            // Credentials are cached unless the sync reported retries 2. A missing response also
            // caches them. The key is userName + "_" + serverSuffix, so "u" and "h" give "u_h".
            if (response == null || response.getRetries() != 2) {
                storeAuthCache(serviceComponents, auth1, userName + "_" + serverSuffix, preferencesKey);
            }

            databaseProvider.setTransactionSuccessful();
        } catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".syncSentMessages: " + ExceptionUtils.getFullStackTrace(e));
            syncRequest.setRetries(1003);
            syncRequest.setToken(serviceHost.getServices().getStorage().getString(R.string.msg_general_app_failure));
            bundle.putParcelable(Request.class.getName(), syncRequest);
            RequestListener listener = getListener();
            if (listener != null) {
                listener.onRequestFailed(this);
            }
            if (requestCallback != null) {
                requestCallback.onAccountUpdated(account1, syncRequest.getToken());
            }
            return;
        } finally {
            databaseProvider.endTransaction();
        }
        // The end of the sync is told once its messages are committed, so the list reads them.
        if (callback != null) {
            callback.onSyncProgress(this, 1, 1, 1);
        }
    }

    /**
     * Forwards each page's counts from MessageSyncer, which has this object set as its listener.
     */
    @Override
    public void onProgress(MessageSyncer syncer, int count, int total, int requested) {
        if (callback != null) {
            callback.onSyncProgress(this, count, total, requested);
        }
    }

    /**
     * The argument has no effect, because getSessionId always derives the id from the account's
     * user name.
     */
    public void setSessionId(String sessionId) {
    }

    @Override
    public String getSessionId() {
        return null == account ? null : account.getUserName();
    }


    protected abstract void restoreFromTemp(DatabaseProvider database, Account account);

    public Auth getAuth() {
        return auth;
    }

    /**
     * Stored under the BaseRequest class name key, the same key used by the other requests'
     * toBundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BaseRequest.class.getName(), this);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    /**
     * The write order has to match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, 0);
        dest.writeParcelable(auth, 0);
        dest.writeParcelable(request, 0);
    }
}
