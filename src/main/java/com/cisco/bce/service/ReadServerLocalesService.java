package com.cisco.bce.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.asyncRequests.AsyncRequest;
import com.cisco.bce.asyncRequests.GetServerLocalesAsyncRequest;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.holder.ValueHolderImpl;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.service.operations.Operation;

public class ReadServerLocalesService extends ResourcesService
	implements SettingsProvider, PreferencesProvider, ServiceBridge {
	/**
	 * Built in onCreate and passed to every request as its service host.
	 */
	private ServiceHost2 dataHandler;
	private ValueHolder presenter;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs it; a Service is
	 * constructed on the main thread, so posted runnables run there.
	 */
	private Handler mainHandler = new Handler();

	@Override
	public SharedPreferences getSharedPreferences2(String name) {
		return getSharedPreferences(name, MODE_PRIVATE);
	}

	// runs this service again in 30 minutes
	public void scheduleNextRun() {
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		Uri sourceUri = Uri.parse("locales://read");
		Intent intent = new Intent(Intent.ACTION_RUN, sourceUri);
		// FLAG_CANCEL_CURRENT cancels a pending intent left from an earlier run, so that earlier
		// alarm no longer fires.
		PendingIntent pending = PendingIntent
			.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// RTC_WAKEUP counts in wall-clock time and wakes the device; 30*60*1000 = 1,800,000 ms.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30*60*1000, pending);
	}

	@Override
	public void dispatch(Bundle extras) {
		// Operations arrive as a Parcelable stored under the Operation class name; a bundle
		// without one is ignored.
		Operation command = extras.getParcelable(Operation.class.getName());
		if (command != null)
			command.execute(this);
	}

	@Override
	public void post2(Runnable operation) {
		mainHandler.post(operation);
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
		// Every preference lookup in this class, including getSharedPreferences2 and
		// getDefaultPreferences, goes through this override.
		return super.getSharedPreferences(SlashEscaper.escapeSlash(name), mode);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is reached only through
		// startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationContext
			.getAppComponent()
			.info(getClass().getName() + ": component logging startup");

		ContentStorage storage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
		// The service passes itself in four argument positions, along with the main-thread handler
		// that post2 also uses.
		MailEnvelopeService worker = new MailEnvelopeService(this, getContentResolver(),
			DatabaseManager.getDatabase(), storage, this, mainHandler, this, this);
		this.dataHandler = new ServiceHolder(worker,
			(ApplicationControllerApi)ApplicationContext.getStorage(ControllerType.ENCRYPTION));

		this.presenter = new ValueHolderImpl();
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
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// getExtras returns null when the intent has no extras; substituting an empty bundle means
		// the request always receives a non-null input.
		Bundle inputBundle = intent.getExtras();
		if (inputBundle == null)
			inputBundle = new Bundle();

		AsyncRequest request = new GetServerLocalesAsyncRequest();
		Request schedule = new Request();
		schedule.setHost(CommonMethods.getClientType(getPackageManager(), getPackageName()));
		request.setRequest(schedule);
		request.executeInBackground(this, dataHandler, presenter, null, inputBundle);

		scheduleNextRun();
		// stopSelf(startId) stops the service only if no newer start has arrived since, so
		// overlapping starts keep it alive.
		stopSelf(startId);

		// START_REDELIVER_INTENT asks the system to restart the service and resend this intent if
		// the process dies before stopSelf for this startId.
		return Service.START_REDELIVER_INTENT;
	}
}
