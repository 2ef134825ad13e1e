/*
 * Gives intent-service subclasses a shared host. onCreate gets the NotificationManager and builds
 * a MailEnvelopeService worker, passing it the main Handler, content resolver, database, content
 * storage and this service in several roles. The notification helpers build and post notifications
 * through that manager, with a pre-Honeycomb branch that shows progress as percentage text. The
 * activity-style callbacks finish and overridePendingTransition do nothing, and isFinishing always
 * returns false. Preference file names pass through SlashEscaper. Notification methods and
 * getWorker depend on fields set in onCreate, so they work only after onCreate has run.
 */
package com.cisco.bce.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.h.SlashEscaper;

/**
 * Base intent service class. Has common methods used by others and extends
 * {@link ResourcesIntentService}.
 */
public abstract class BaseIntentService extends ResourcesIntentService implements ServiceHost {

	/**
	 * Created when the service is constructed, so it is bound to the looper of the thread that
	 * builds the service, which for Android services is the main thread.
	 */
	private final Handler handler = new Handler();
	private NotificationManager notificationManager;
	/**
	 * Stays null until onCreate; getWorker returns it.
	 */
	private ServiceComponents syncManager;


	/**
	 * Instantiates a new base service.
	 *
	 * @param name the name
	 */
	public BaseIntentService(String name) {
		super(name);
	}


	@Override
	public Intent createIntent(Class clazz){
		
		Intent intent = new Intent(this, clazz);
		return intent;
	}

	/**
	 * Shows android system notification with given identifier and message.
	 *
	 * @param id the id
	 * @param notification the notification
	 */
	public void showNotification(int id, Notification notification){
		// notificationManager is assigned in onCreate, so this must not be called before then.
		notificationManager.notify(id, notification);
	}
	
	/**
	 * Posts notification with custom title, description and optional progress.
	 *
	 * @param id the id
	 * @param title the title
	 * @param body the body
	 * @param intent the intent
	 * @param autoCancel the auto cancel
	 */
	@SuppressLint("NewApi")
	public void postNotification(int id, String title, String body, int max, int progress, boolean isIndeterminate, boolean onGoing, boolean autoCancel, PendingIntent intent){
		
		Notification notification = null;
		
		// From Honeycomb on, progress is shown as a native progress bar; older versions show a
		// percentage as text instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon_bce);
			builder.setContentTitle(title);		
			builder.setContentText(body);
			// A progress of -1 means no progress bar; postSimpleNotification relies on this.
			if (progress != -1)
				builder.setProgress(max, progress, isIndeterminate);
			builder.setOngoing(onGoing);
			builder.setAutoCancel(autoCancel);
		
			builder.setWhen(0);
			if (intent != null)
			{
				builder.setContentIntent(intent);
			}
			notification = builder.getNotification();
		
		} else {
			
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon_bce);
			builder.setContentTitle(title);
			
			if (progress != -1){
				// Integer arithmetic truncates: progress 3 of max 8 gives 300/8 = 37. max must be
				// non-zero whenever progress is not -1.
				int percent = (progress*100/max);
				String text = getString(R.string.template_completed, percent);
				builder.setContentText(text);
			}
			else{
				builder.setContentText(body);
			}
			
			
			builder.setOngoing(onGoing);
			builder.setAutoCancel(autoCancel);
		
			builder.setWhen(0);
			if (intent != null)
			{
				builder.setContentIntent(intent);
				notification = builder.getNotification();
			}
			
			else
			{
				notification = builder.getNotification();
				// With no caller-supplied intent, a PendingIntent wrapping an empty Intent is
				// attached, so this branch always sets a content intent.
				notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
			}
			
		}
		
		showNotification(id, notification);
		
	}
	
	/**
	 * Posts simple notification with custom tile and description.
	 *
	 * @param id the id
	 * @param title the title
	 * @param body the body
	 * @param intent the intent
	 */
	public void postSimpleNotification(int id, String title, String body, PendingIntent intent){
		// Passes max 1 and progress -1, so no progress is shown; the notification is not ongoing
		// and cancels itself when tapped.
		postNotification(id, title, body, 1, -1, 
				false, false, true, intent);
	}


	@Override
	public void launchIntent(Intent intent) {
		startActivity(intent);
	}

	
	@Override
	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Gets Handler object.
	 *
	 * @return the handler
	 */
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	public Intent newIntent() {
		return null;
	}

	@Override
	public ServiceComponents getWorker() {
		return syncManager;
	}

	/**
	 * Cancels notification.
	 *
	 * @param notificationId the notification id
	 */
	public void cancelNotification(int notificationId)
	{
		notificationManager.cancel(notificationId);
	}
	
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		ContentStorage contentStorage = (ContentStorage)ApplicationContext.getStorage(
				ControllerType.STORAGE);
		
		// This service fills several of the worker's collaborator roles, so the worker calls back
		// into this host for them.
		syncManager = new MailEnvelopeService(
				this,
				getContentResolver(),
				DatabaseManager.getDatabase(),
				contentStorage,
				this,
				handler,
				this,
				this);
	}
	
	@Override
	public void finish() {
		
	}
	
	@Override
	public boolean isFinishing() {
		return false;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public SharedPreferences getSharedPreferences(String s, int mode) {
		// Names are escaped before they reach the platform, which throws on preference names that
		// contain a path separator.
		return super.getSharedPreferences(SlashEscaper.escapeSlash(s), mode);
	}
}
