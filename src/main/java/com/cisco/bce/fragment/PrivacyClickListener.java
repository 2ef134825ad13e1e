/*
 * Click listener on the about screen that opens the privacy page with a view intent, routing it
 * through the host's launchIntent when the activity is an ActivityHost and through startActivity
 * otherwise.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;

class PrivacyClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    PrivacyClickListener(AboutFragment which) {
        fragment = which;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the click does nothing.
        if (activity != null) {
            String url = "http://www.vendor-mobile.example/web/mobile/privacy.html";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // The launched activity is cleared from this task when the task is next reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            if (activity instanceof ActivityHost) {
                ActivityHost host = (ActivityHost) activity;
                host.launchIntent(intent);
            }
            else {
                activity.startActivity(intent);
            }
        }
    }
}
