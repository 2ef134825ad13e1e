/*
 * Runs an IMAP folder sync for each intent it handles, on the intent service's worker thread. It
 * reports progress by posting StatusBroadcaster runnables to the main handler. A null intent is
 * skipped, and with no network a NoConnectionToast is posted instead of syncing. runSync marks the
 * account's sent-sync preference when the target is the Sent folder, then starts a
 * SyncImapFolderAsyncRequest with this service as its callback. The callbacks turn sync events
 * into RequestStatus broadcasts. onProgress can chain a second run for the Sent folder when the
 * extras ask for it and the account's preferences show it has not been synced. Per-account state
 * lives in SharedPreferences named after the account label.
 */
package com.cisco.bce.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.asyncRequests.RequestCallback;
import com.cisco.bce.asyncRequests.SyncImapFolderAsyncRequest;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.sync.error.MessageSyncException;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.utils.DeviceInfo;

public class LoadImapFolderService extends BaseIntentService implements RequestCallback, PreferencesProvider {

	/**
	 * Built in onCreate from getWorker, which BaseIntentService.onCreate fills in; that is why
	 * super.onCreate must run first.
	 */
	private ServiceHost2 encryptionManager;
	
	public LoadImapFolderService() {
		super(LoadImapFolderService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {
			
			return;
		}
		
		if(!DeviceInfo.isNetworkConnected()){
		
			// onHandleIntent runs on a worker thread, so the toast is posted to the main-thread
			// handler.
			post2(new NoConnectionToast(LoadImapFolderService.this));
						
			return;
		}
				
		Bundle extras = intent.getExtras();
		
		runSync(extras);
	}

	private void sendAction(RequestStatus operation, Bundle bundle) {
		
		// Broadcasts are always sent from the main-thread handler, whichever thread reports the
		// event.
		post2(new StatusBroadcaster(this, operation, bundle));
	}

	private void markSentFolder(Bundle extras) {

		ExtrasBundle extrasBundle = new ExtrasBundle(extras);

		long folderId = extrasBundle.getFolderId();

		// Only Sent-folder runs change the account's preferences: the not-found flag is cleared
		// and the sent-sync flag is set before the sync starts. If that sync then fails with a
		// MessageSyncException, onFailure sets not-found back to true.
		if (folderId == Folder.SENT.getCode()) {

			long accountId = extrasBundle.getAccountId();
			final Account account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
			SharedPreferences prefs = getSharedPreferences2(account.getLabel());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getResources().getString(R.string.prefkey_sent_folder_sync_not_found), false);
			editor.putBoolean(getResources().getString(R.string.prefkey_sent_folder_sync), true);
			editor.commit();
		}
	}

	/**
	 * Starts the sent folder sync for the account in the given extras.
	 *
	 * @param extras the extras
	 */
	private void startSentSync(Bundle extras) {
		Bundle newExtras = new Bundle();
		// The flag is cleared in the bundle the chained run is built from, so the Sent run's own
		// progress does not chain another run.
		extras.putBoolean("START_SENT_SYNC", false);
		ExtrasBundle extrasBundle = new ExtrasBundle(extras);
		// Changing the target to the Sent folder makes runSync mark the sent-sync preference for
		// this account.
		extrasBundle.setFolderId(Folder.SENT.getCode());
		runSync(extrasBundle.getBundle());
	}

	@Override
	public SharedPreferences getSharedPreferences2(String name) {
		return getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public void onStart() {
		sendAction(RequestStatus.SYNC_IMAP_FOLDER_START, new Bundle());	
	}

	@Override
	public void dispatch(Bundle extras) {
	}

	@Override
	public void onProgress(Bundle extras, int percent) {
		
		// Every progress callback is broadcast as SYNC_IMAP_FOLDER_FINISH with an empty bundle,
		// whatever the percent.
		sendAction(RequestStatus.SYNC_IMAP_FOLDER_FINISH, new Bundle());	
		
		boolean startSentSync = extras.getBoolean("START_SENT_SYNC", false);
		
		ExtrasBundle extrasBundle = new ExtrasBundle(extras);

		long accountId = extrasBundle.getAccountId();
		Account account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);

		if (account != null) {

			SharedPreferences prefs = getSharedPreferences2(account.getLabel());
			boolean sentFolderSync = prefs.getBoolean(getResources().getString(R.string.prefkey_sent_folder_sync), false);
			// Chains only when asked and not yet synced. Because the Sent run sets sent-sync to
			// true when it starts, later progress callbacks do not chain again.
			if (startSentSync && !sentFolderSync) {
				startSentSync(extras);
			}
		}
	}

	@Override
	public void onFailure(Bundle extras, Exception e) {
		
		// Only a MessageSyncException marks the Sent folder as not found. Every exception is
		// forwarded with SYNC_IMAP_FOLDER_ERROR, stored under the Exception class name.
		if (e instanceof MessageSyncException) {

			ExtrasBundle extrasBundle = new ExtrasBundle(extras);

			final Account account = DatabaseManager.getDatabase().getAccountDao().findById(extrasBundle.getAccountId());
			SharedPreferences prefs = getSharedPreferences2(account.getLabel());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getResources().getString(R.string.prefkey_sent_folder_sync_not_found), true);
			editor.commit();
		}
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(Exception.class.getName(), e);
		
		sendAction(RequestStatus.SYNC_IMAP_FOLDER_ERROR, bundle);

	}

	@Override
	public void onFolderSyncStart(Account account, Folder folder) {
		
		Bundle bundle = new Bundle();
		// The account is stored as a Parcelable and the folder as a Serializable, both keyed by
		// class name. onFolderSyncEnd uses the same layout with the DELETE_MESSAGE status.
		bundle.putParcelable(Account.class.getName(), account);
		bundle.putSerializable(Folder.class.getName(), folder);
		
		sendAction(RequestStatus.SYNC_IMAP_FOLDER_NEW_MESSAGE, bundle);
		
	}
	
	@Override
	public void post2(Runnable runnable) {
		getHandler().post(runnable);
	}
	
	public void runSync(Bundle extras)
	{

		markSentFolder(extras);

		final SyncImapFolderAsyncRequest syncAsyncRequest = new SyncImapFolderAsyncRequest();
		syncAsyncRequest.setCallback(this);				

		// Starts the sync in the background; its results come back through this service's
		// RequestCallback methods.
		syncAsyncRequest.executeInBackground(
				this,
				encryptionManager,
				null,
				null,
				extras);			

	}

	@Override
	public void onFolderSyncEnd(Account account, Folder folder) {
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(Account.class.getName(), account);
		bundle.putSerializable(Folder.class.getName(), folder);
		
		sendAction(RequestStatus.SYNC_IMAP_FOLDER_DELETE_MESSAGE, bundle);
	}

	@Override
	public SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);	
	}
	
	@Override
	public SharedPreferences getSharedPreferences(String s, int mode) {
		// super here is BaseIntentService, so names still go through SlashEscaper.
		return super.getSharedPreferences(s, mode);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		/*
		 * This call to Logger is used to guarantee that the application controller is loaded and ready.
		 */
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging startup");
		
		
		encryptionManager = new ServiceHolder(
				getWorker(),
				(ApplicationControllerApi) ApplicationContext.getStorage(ControllerType.ENCRYPTION));
	}
	
	@Override 
	public void onDestroy() 
	{
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
		super.onDestroy();
	}
}
