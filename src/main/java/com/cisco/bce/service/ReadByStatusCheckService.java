/*
 * On each start request, asks the keyserver for its version in the background, schedules the next
 * check for 30 minutes later, and stops itself. onCreate sets up what the request needs: a
 * MailEnvelopeService wrapped in a ServiceHolder with the ENCRYPTION controller, and a ValueHolder
 * carrying EncryptionPrefs for this service. Results come back through dispatch, which runs any
 * Operation found in the extras against this service. Preference names go through SlashEscaper.
 */
package com.cisco.bce.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.asyncRequests.AsyncRequest;
import com.cisco.bce.asyncRequests.GetKeyserverVersionAsyncRequest;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.holder.ValueHolderImpl;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.service.operations.Operation;

/**
 * Service started by ReadByStatusCheckReceiver.
 * Performs:
 * - Request of the keyserver version.
 * - Scheduling of the next check.
 */

public class ReadByStatusCheckService extends ResourcesService implements PreferencesProvider, ServiceBridge, SettingsProvider{
	
	
	/**
	 * Bound to the main-thread looper; post2 queues runnables here.
	 */
	private Handler handler = new Handler();
	private ServiceHost2 encryptionManager;	
	/**
	 * Set up in onCreate to hold EncryptionPrefs; the same holder is passed to every keyserver
	 * request.
	 */
	private ValueHolder statusListener;

	
	@Override
	public SharedPreferences getSharedPreferences2(String name) {
		return getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public void scheduleCheck()
	{

		AlarmManager am = 
				(AlarmManager)getSystemService(Context.ALARM_SERVICE);		
		
		// The alarm is identified by ACTION_RUN plus this URI. FLAG_CANCEL_CURRENT and
		// AlarmManager.set replace any earlier matching alarm, so only one check is ever pending.
		Uri uri = Uri.parse("readby://check");
		String action = Intent.ACTION_RUN;
		PendingIntent pendingIntent = 
				PendingIntent.getBroadcast(
						this, 
						0, 
						new Intent(action, uri), 
						PendingIntent.FLAG_CANCEL_CURRENT);
		
		// 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. The long literals keep the product
		// in long arithmetic.
		long timeMillis = 30L * 60L * 1000L;
		
		// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
		am.set(
				AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + timeMillis,  
				pendingIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();

		/*
		 * This call to Logger is used to guarantee that the application controller is loaded and ready.
		 */
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging startup");
	
		ContentStorage contentStorage = (ContentStorage)ApplicationContext.getStorage(
				ControllerType.STORAGE);
		
		MailEnvelopeService syncManager = new MailEnvelopeService(
				this,
				getContentResolver(),
				DatabaseManager.getDatabase(),
				contentStorage,
				this,
				handler,
				this,
				this);
		
		encryptionManager = new ServiceHolder(
				(ServiceComponents)syncManager,
				(ApplicationControllerApi)ApplicationContext.getStorage(ControllerType.ENCRYPTION));
		
		statusListener = new ValueHolderImpl();
		statusListener.setValue(new EncryptionPrefs(this));
	}
	
	@Override 
	public void onDestroy() 
	{
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
		super.onDestroy();
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		
		final GetKeyserverVersionAsyncRequest request = new GetKeyserverVersionAsyncRequest();
		
		 String packageName = getPackageName();
	     PackageManager packageManager = getPackageManager();
	     // The client type worked out from the package manager is sent as the request's host.
	     String clientType = CommonMethods.getClientType(packageManager, packageName);
	     
	     Request parameters = new Request();
	     parameters.setHost(clientType);
	     
	     request.setRequest(parameters);

		onStartCommand(intent, startId, request);

		// START_REDELIVER_INTENT makes the system restart the service with the same intent if it
		// is killed before stopSelf.
		return START_REDELIVER_INTENT;
	}
	
	private void onStartCommand(Intent intent, int startId,
			final AsyncRequest syncAsyncRequest) {
	
		syncAsyncRequest.executeInBackground(
				this,
				encryptionManager,
				statusListener,
				null,
				new Bundle());
		
		// The next check is scheduled as soon as the request is launched, whatever its result.
		scheduleCheck();

		// Passing startId stops the service only if no newer start request has arrived.
		stopSelf(startId);
	}

	@Override
	public void dispatch(Bundle extras) {
		// Bundles without an Operation are ignored.
		Operation result = extras.getParcelable(Operation.class.getName());
		if (result != null)
			result.execute(this);
	}

	@Override
	public void post2(Runnable runnable) {
		handler.post(runnable);
	}
	
	@Override
	public SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);	
	}
	
	@Override
	public Context getContext() {
		return getApplicationContext();
	}
	
	@Override
	public SharedPreferences getSharedPreferences(String s, int mode) {
		return super.getSharedPreferences(SlashEscaper.escapeSlash(s), mode);
	}
}
