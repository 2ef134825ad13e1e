/*
 * IntentService that moves accounts from a legacy SQLite database into the current database,
 * reporting progress as notifications and local broadcasts. onHandleIntent raises the
 * migration-over preference flag, runs migrateDatabase, then clears the flag, so this service
 * holds it true only while a migration runs. migrateDatabase returns early when the legacy file is
 * missing. Otherwise AccountMigrator copies the data and calls onProgress; afterwards the legacy
 * file is deleted, ReadServerLocalesService is started and the app component is initialised. The
 * worker built in onCreate is handed to the migrator.
 */
package com.cisco.bce.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.AccountMigrator;
import com.cisco.bce.db.DatabaseHelper;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.MigrationListener;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.ui.SimpleLaunchScreen;

import java.io.File;

public class SimpleMigrateService extends BaseIntentService
	implements MigrationListener, SettingsProvider, PreferencesProvider, ServiceBridge, ServiceUiHandler {
	private ServiceComponents worker;
	/**
	 * Created while the service is constructed on the main thread, so post2 runs tasks there
	 * rather than on the IntentService worker thread.
	 */
	private Handler handler2 = new Handler();

	public SimpleMigrateService() {
		this(SimpleMigrateService.class.getName());
	}

	public SimpleMigrateService(String name) {
		super(name);
	}

	public static void setMigrationOver(boolean value) {
		Context c = ApplicationContext.getInstance();
		SharedPreferences defaultPrefs = c
			.getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = defaultPrefs.edit();
		editor.putBoolean(c.getResources().getString(R.string.prefkey_migration_over), value);
		// commit writes synchronously, so a following isMigrationOver call sees the new value.
		editor.commit();
	}

	public static boolean isMigrationOver() {
		Context c = ApplicationContext.getInstance();
		SharedPreferences defaultPrefs = c
			.getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		return defaultPrefs.getBoolean(c.getString(R.string.prefkey_migration_over), false);
	}

	@Override
	public SharedPreferences getSharedPreferences2(String name) {
		return getSharedPreferences(name, MODE_PRIVATE);
	}

	public void migrateDatabase() {
		File file = getDatabasePath("ciscobce2_0_0.sqlite");
		// No legacy file means nothing to migrate, so none of the follow-up steps run, including
		// the locales service start.
		if (file == null || !file.exists())
			return;

		DatabaseHelper old = new DatabaseHelper(this, "ciscobce2_0_0.sqlite", 1);
		DatabaseProvider current = DatabaseManager.getDatabase();
		AccountMigrator migrator = new AccountMigrator(this, old, current, worker);

		// The listener is set before run so onProgress receives every step.
		migrator.setListener(this);
		migrator.run();

		deleteDatabase(file.getAbsolutePath());

		Intent readServer = new Intent(this, ReadServerLocalesService.class);
		// Starting ReadServerLocalesService makes it fetch the locales and arm its own follow-up
		// alarm.
		startService(readServer);

		ApplicationContext.getAppComponent().init(ApplicationContext.getInstance());
	}

	@Override
	public void dispatch(Bundle extras) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgress(AccountMigrator m, int step, int progress, int max) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// progress == max marks completion. E.g. 40 of 40 posts the completed notification with a
		// launch-screen intent and broadcasts MIGRATION_IS_OVER, while 10 of 40 shows 25% and
		// broadcasts ITEM_IS_MIGRATED with CURRENT_ITEM 10 and ALL_ITEMS 40. A progress of 0 with
		// a max of 0 also takes this branch and never reaches the division.
		if (progress == max) {
			Intent intent = new Intent(this, SimpleLaunchScreen.class);
			// TaskStackBuilder adds SimpleLaunchScreen's declared parent activities, so Back from
			// the notification leads through them.
			PendingIntent pendingIntent = TaskStackBuilder.create(this)
				.addParentStack(SimpleLaunchScreen.class)
				.addNextIntent(intent)
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			// The progress and completion notices all use id 1000.
			postNotification(1000, getString(R.string.label_migration),
				getString(R.string.label_completed), 1, -1, false, false, true, pendingIntent);

			lbm.sendBroadcast(new Intent("MIGRATION_IS_OVER"));
		} else {
			// Only the string template differs by API level, template_percent from 11 up; both get
			// progress*100/max in integer division, e.g. 2 of 3 gives 66.
			if (Build.VERSION.SDK_INT >= 11) {
				postNotification(1000, getString(R.string.label_migration),
					getString(R.string.template_percent, progress * 100/max), max, progress, false, true, false, null);
			} else {
				postNotification(1000, getString(R.string.label_migration),
					getString(R.string.template_completed, progress * 100/max), max, progress, false, true, false, null);
			}

			Intent result = new Intent("ITEM_IS_MIGRATED");
			result.putExtra("CURRENT_ITEM", progress);
			result.putExtra("ALL_ITEMS", max);
			lbm.sendBroadcast(result);
		}
	}

	@Override
	public void post2(Runnable task) {
		handler2.post(task);
	}

	@Override
	public SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(ApplicationContext.class.getName(), MODE_PRIVATE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationContext
			.getAppComponent()
			.info(getClass().getName() + ": component logging startup");

		ContentStorage storage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
		worker = new MailEnvelopeService(this, getContentResolver(),
			DatabaseManager.getDatabase(), storage, this, handler2, this, this);

		// Cleared on creation, so the flag starts false before any intent is handled.
		setMigrationOver(false);
	}

	@Override
	public void onDestroy() {
		ApplicationContext
			.getAppComponent()
			.info(getClass().getName() + ": component logging shutdown");

		setMigrationOver(false);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		setMigrationOver(true);
		migrateDatabase();
		setMigrationOver(false);
	}
}
