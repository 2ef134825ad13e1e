/*
 * Opens the product security screen when the About fragment's view is clicked. The intent goes
 * through the host's launchIntent when the activity implements ActivityHost, and through a plain
 * startActivity otherwise.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.ui.SimpleCiscoProductSecurityScreen;

class SecurityClickListener implements View.OnClickListener {
	final AboutFragment fragment;
	SecurityClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing when the fragment is no longer attached to an activity.
		final Activity activity = fragment.getActivity();
		if (activity != null) {
			final Intent intent = new Intent(activity, SimpleCiscoProductSecurityScreen.class);
			if (activity instanceof ActivityHost) {
				ActivityHost hostActivity = (ActivityHost) activity;
				hostActivity.launchIntent(intent);
			} else {
				activity.startActivity(intent);
			}
		}
		
	}
}
