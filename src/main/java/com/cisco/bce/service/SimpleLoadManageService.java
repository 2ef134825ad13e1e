/*
 * IntentService that runs one sent-messages sync per incoming intent when the network is up, and
 * reports progress and results on its handler. A static synchronized map marks each account id as
 * loading from the start of a sync until onAccountUpdated removes it, and isLoading lets other
 * code query that mark. onCreate must run before any intent is handled, because it builds the
 * worker holder and EncryptionPrefs holder that each request executes with. A failure is shown as
 * a notification whose id is derived from the account id.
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
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.SyncSentMessagesAsyncRequest;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.holder.ValueHolderImpl;
import com.cisco.bce.model.Auth;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.service.callback.SyncCallback;
import com.cisco.bce.service.callback.SyncNotifier;
import com.cisco.bce.utils.DeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SimpleLoadManageService extends BaseIntentService
	implements AccountUpdateListener {
	/**
	 * Keyed by the account id as a string; only key presence matters, since the only value ever
	 * put is false.
	 */
	private static Map loadingAccounts = Collections.synchronizedMap(new HashMap());
	/**
	 * Created once per instance and set as each request's callback.
	 */
	private final SyncCallback listener = new SyncNotifier(this);
	private ServiceHost2 holder;
	private ValueHolder presenter;

	public SimpleLoadManageService() {
		this(SimpleLoadManageService.class.getName());
	}

	public SimpleLoadManageService(String name) {
		super(name);
	}

	public static boolean isLoading(Account account) {
		// Looks up by String.valueOf(id), matching the key form used by put and remove; a Long key
		// would never match.
		return null != loadingAccounts.get(String.valueOf(account.getId()));
	}

	@Override
	public SharedPreferences getSharedPreferences2(String name) {
		return getSharedPreferences(name, MODE_PRIVATE);
	}

	@Override
	public void dispatch(Bundle extras) {
	}

	@Override
	public void onSyncProgress(SyncSentMessagesAsyncRequest asyncRequest, int totalSent, int allSent, int total) {
		// Only allSent and total are forwarded to the updater; totalSent is not passed on.
		post2(new SyncProgressUpdater(this, asyncRequest, allSent, total));
	}

	@Override
	public void onAccountUpdated(Account account, String failureMessage) {
		// Removal comes before the failure check, so the loading mark clears on success and
		// failure alike.
		loadingAccounts.remove(String.valueOf(account.getId()));

		if (null != failureMessage) {
			String title1 = getString(R.string.template_loading, account.getLabel(), account.getUserName());
			// The notification id is the account id plus 2000, e.g. account 7 posts id 2007, so
			// each account gets its own id.
			postSimpleNotification((int)account.getId()+2000, title1, failureMessage, null);
		}
	}

	@Override
	public void post2(Runnable task) {
		getHandler().post(task);
	}

	public void handleSyncRequest(Bundle input) {
		// Expects the extras to carry the Account, the Auth and a SyncSentMessagesAsyncRequest
		// under class-name keys.
		Account account = input.getParcelable(Account.class.getName());
		Auth auth = input.getParcelable(Auth.class.getName());

		SyncSentMessagesAsyncRequest request = input.getParcelable(BaseRequest.class.getName());
		request.setAuth(auth);
		request.setRequestCallback(this);
		request.setCallback(listener);

		// The account is marked loading before the sync starts, so a callback that finishes very
		// quickly always finds the entry to remove.
		loadingAccounts.put(String.valueOf(account.getId()), false);

		// The request receives a new empty Bundle rather than the intent extras.
		request.executeInBackground(this, holder, presenter, null, new Bundle());

		// The loading toast is queued only after the executeInBackground call returns.
		post2(new LoadingAccountToast(this));
	}

	@Override
	public SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(ApplicationContext.class.getName(), MODE_PRIVATE);
	}

	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	// preference file names are escaped before use
	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return super.getSharedPreferences(SlashEscaper.escapeSlash(name), mode);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationContext
			.getAppComponent()
			.info(getClass().getName() + ": component logging startup");

		ServiceComponents worker = getWorker();
		// The worker from getWorker is paired with the encryption controller, in the same way
		// ReadServerLocalesService builds its holder.
		holder = new ServiceHolder(worker,
			(ApplicationControllerApi)ApplicationContext.getStorage(ControllerType.ENCRYPTION));

		presenter = new ValueHolderImpl();
		presenter.setValue(new EncryptionPrefs(this));
	}

	@Override
	public void onDestroy() {
		ApplicationContext
			.getAppComponent()
			.info(getClass().getName() + ": component logging shutdown");

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) 
			return;

		// Without a network no sync starts and the account is not marked loading; a reload prompt
		// toast is shown instead.
		if (!DeviceInfo.isNetworkConnected()) {
			post2(new ReloadPromptToast(this));
			return;
		}

		Bundle extras = intent.getExtras();
		handleSyncRequest(extras);
	}
}
