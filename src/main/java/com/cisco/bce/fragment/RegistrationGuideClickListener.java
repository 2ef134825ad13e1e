/*
 * Opens a fixed PDF guide URL in a viewer when clicked. The intent goes through the activity's
 * launchIntent when the activity is an ActivityHost, and through plain startActivity otherwise.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;

class RegistrationGuideClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    RegistrationGuideClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the click is then ignored.
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/guides/recipient_guide.pdf"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).launchIntent(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
