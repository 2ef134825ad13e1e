/*
 * Runs queued requests in the background and broadcasts each response to the app's local
 * receivers. onCreate builds the chain: a MailEnvelopeService worker, a ServiceHolder that pairs
 * it with the ENCRYPTION controller, and a RequestDispatcher that turns request bundles into
 * tasks. queueRequest hands those tasks to the shared TaskExecutor. dispatch stores the response
 * as launch extras, sends an ACTION_SEND intent on COMM_URI through LocalBroadcastManager, then
 * stops the service if it is idle. The bound flag and the latest startId control its lifetime:
 * binding also starts the service, so it outlives its clients until the executor has no more work.
 */
package com.cisco.bce.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.receivers.ReceiverConstants;

/**
 * OS service for processing queued requests and broadcasting their responses.
 * 
 *
 */

public class EncryptionService extends ResourcesService implements PreferencesProvider, ServiceBridge, SettingsProvider
{
	/*
	 * Instance variables
	 */
	private ServiceComponents syncManager;
	/**
	 * Created in onCreate; queueRequest depends on it.
	 */
	private RequestDispatcher requestHandler;
	private Handler handler = new Handler();
	private LocalBroadcastManager broadcastManager;
	/**
	 * True from onBind until onUnbind; while it is true, isBusy keeps the service running.
	 */
	private boolean bound;
	/**
	 * Stays 0 until the first onStartCommand, because start ids begin at 1. onBind uses this to
	 * tell whether the service has ever been started.
	 */
	private int startId;

	/**
	 * This default constructor used to satisfy the Service constraints.
	 */
	public EncryptionService()
	{
		super();
	}
	
	private void stopIfIdle()
	{
		// stopSelf(int) stops the service only if this id is the most recent start, so a newer
		// start request is never cut short.
		if (!isBusy())
			stopSelf(startId);
	}

	/**
	 * Builds the broadcast intent which carries the response extras.
	 */
	private Intent buildSendIntent(Bundle extras) 
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(ReceiverConstants.COMM_URI);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every dispatched bundle must hold a Request parcel keyed by its class name.
		// START_CHOOSER bundles are broadcast unchanged; all others are first passed through
		// ResponseHandler.handleResponse.
		Request request = extras.getParcelable(Request.class.getName());
		if (request.getOperation() == RequestStatus.START_CHOOSER)
			intent.putExtras(extras);
		else
			intent.putExtras(ResponseHandler.handleResponse(extras));
		return intent;
	}

	/**
	 * Gets the shared preferences with specified name.
	 *
	 * @param prefsName
	 *            Shared preferences name.
	 * @return the shared preferences
	 */
	@Override
	public SharedPreferences getSharedPreferences2(String prefsName) {
		return getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Gets the default shared preferences see {@link ApplicationContext}.
	 * 
	 * @return the default shared preferences
	 */
	@Override
	public SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(ApplicationContext.class.getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Dispatch to the UI
	 * 
	 * @param extras the response data
	 */
	@Override
	public void dispatch(Bundle extras) {

		// The raw extras stay reachable through ApplicationContext until a receiver such as
		// EncryptionReceiver clears them.
		ApplicationContext.setLaunchExtras(extras);
		Intent intent = buildSendIntent(extras);
		broadcastManager.sendBroadcast(intent);
		// Checking after each response lets the service stop once it is unbound and the executor
		// is idle.
		stopIfIdle();
	}

	/**
	 * Post runnable to current thread's queue.
	 * 
	 * @param runnable
	 *            the runnable to add to queue
	 */
	@Override
	public void post2(Runnable runnable) {
		handler.post(runnable);
	}

	
	@Override
	public Context getContext() {
		return getApplicationContext();
	}
	
	@Override
	public SharedPreferences getSharedPreferences(String s, int mode) {
		return super.getSharedPreferences(SlashEscaper.escapeSlash(s), mode);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	/**
	 * Binds this service to the OS
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		// A started service is not destroyed when its last client unbinds. Starting it here keeps
		// it alive so queued work can finish and be dispatched after unbinding.
		if (startId == 0)
		{
			Intent startIntent = new Intent(this, EncryptionService.class);
			startService(startIntent);
		}
		bound = true;
		// Each bind returns a new binder wrapping this service.
		ServiceBinder binder = new ServiceBinder(this);
		return binder;
	}
	
	/**
	 * Checks whether the service is bound or the task executor is still busy.
	 *
	 * @return the busy
	 */
	public boolean isBusy() {
		return bound || !TaskExecutor.getInstance().isIdle();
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
		
		syncManager = new MailEnvelopeService(
				this,
				getContentResolver(),
				DatabaseManager.getDatabase(),
				contentStorage,
				this,
				handler,
				this,
				this);

		// The same worker is paired with the ENCRYPTION controller, which is cast to
		// ApplicationControllerApi.
		ServiceHolder manager = new ServiceHolder(syncManager, (ApplicationControllerApi)
				ApplicationContext.getStorage(ControllerType.ENCRYPTION));

		requestHandler = new RequestDispatcher(this, manager);
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override 
	public void onDestroy() 
	{
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
		super.onDestroy();
	}

	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		this.startId = startId;
		// START_STICKY makes the system recreate the service after it is killed; the intent is not
		// used either way.
		return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		bound = false;
		stopIfIdle();
		// Returning false means onRebind is never called, so every later bind goes through onBind
		// again and sets bound back to true.
		return false;
	}
	
	/**
	 * Queue request for further processing.
	 * 
	 * @param extras the binder holder with request object.
	 */
	public void queueRequest(Bundle extras) {
		// The task runs on the shared TaskExecutor, not the calling thread. The dispatcher was
		// given this service as its bridge in onCreate.
		Runnable task = requestHandler.createTask(extras);
		TaskExecutor.getInstance().execute(task);
	}
}
