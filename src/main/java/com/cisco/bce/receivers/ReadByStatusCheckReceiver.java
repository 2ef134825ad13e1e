/*
 * Starts ReadByStatusCheckService for any broadcast it receives and ignores the intent's action
 * and extras. The logging calls before and after bracket the start request.
 */
package com.cisco.bce.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.service.ReadByStatusCheckService;

/**
 * Receiver which gets broadcast Intents to start {@link ReadByStatusCheckService}.
 */

public class ReadByStatusCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		/*
		 * This call to Logger is used to guarantee that the application controller is loaded and ready.
		 */
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging startup");
		
		Intent startedIntent = new Intent(context, ReadByStatusCheckService.class);
		// startService only queues the start and returns; the check itself runs in the service's
		// onStartCommand.
		context.startService(startedIntent);

		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
	}
}
