/*
 * Opens the online user guide from AboutFragment in an external viewer. The VIEW intent goes
 * through the host's ActivityHost.launchIntent when the host implements it, and through
 * startActivity otherwise.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;

class UserGuideClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    UserGuideClickListener(AboutFragment fragment)
    {
        this.fragment = fragment;
    }
    public void onClick(View view) {
        Activity originatingActivity = fragment.getActivity();

        // Does nothing when the fragment is not attached to an activity.
        if (originatingActivity != null) {

            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://www.vendor.example/docs/Android_User_Guide.pdf"));
            // The viewer activity is cleared from this task when the task is reset.
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            if (originatingActivity instanceof ActivityHost) {
                ((ActivityHost) originatingActivity).launchIntent(viewIntent);
            } else {
                originatingActivity.startActivity(viewIntent);
            }
        }

    }

}
