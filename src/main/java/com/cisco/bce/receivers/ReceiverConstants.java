package com.cisco.bce.receivers;

import android.net.Uri;

/**
 * Common static values used by other framework classes to access
 * BroadcastReceiver classes.
 * 
 *
 */
public interface ReceiverConstants
{

	/* Uri for sending messages from the service */
	public static final Uri COMM_URI = Uri.parse("broadcast://com.cisco.bce/comm");
}
