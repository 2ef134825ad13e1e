/*
 * Starts ReadServerLocalesService when the broadcast's action is ACTION_RUN or when its network
 * info reports a connected Wi-Fi network. Any other connectivity change, such as mobile data or a
 * disconnect, is ignored.
 */
package com.cisco.bce.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cisco.bce.service.ReadServerLocalesService;

public class InternetConnectionReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// This extra is null for broadcasts without network info, such as the ACTION_RUN alarm.
		// Because && binds tighter than ||, the Wi-Fi test applies only when the action is not
		// ACTION_RUN.
		final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		
        // The locales://read alarm of ReadServerLocalesService arrives here as ACTION_RUN.
        if (Intent.ACTION_RUN.equals(intent.getAction())
        || networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            
        	Intent startedIntent = new Intent(context, ReadServerLocalesService.class);
			context.startService(startedIntent);
			
        }
	}
}
