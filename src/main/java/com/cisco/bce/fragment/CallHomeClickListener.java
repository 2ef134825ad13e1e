/*
 * Opens the call-home details screen when a view is clicked, using the about fragment's current
 * activity. The intent goes through the host's launchIntent when the activity implements
 * ActivityHost, and is started directly otherwise.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.ui.SimpleCallHomeDetailsScreen;

class CallHomeClickListener implements View.OnClickListener {
    @Override
    public void onClick (View v) {
        final Activity activity = this.fragment.getActivity();

        // When the fragment is detached and has no activity, the click does nothing.
        if (activity != null) {
            final Intent intent = new Intent(activity, SimpleCallHomeDetailsScreen.class);

            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).launchIntent(intent);
            }
            else {
                activity.startActivity(intent);
            }
        }
    }

    CallHomeClickListener (final AboutFragment fragment) {
        this.fragment = fragment;
    }

    /* about fragment */
    final private AboutFragment fragment;
}
