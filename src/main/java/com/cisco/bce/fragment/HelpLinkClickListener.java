/*
 * Opens a documentation PDF in whichever app handles ACTION_VIEW for its address. It acts only
 * when the about screen's activity is an ActivityHost, and then launches the intent through that
 * host's launchIntent.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cisco.bce.applicationController.ActivityHost;

class HelpLinkClickListener implements View.OnClickListener {
    final AboutFragment host; 

    HelpLinkClickListener(AboutFragment aboutFragment) {
        this.host = aboutFragment;
    }

    @Override
    public void onClick(View view) {
        // A detached fragment returns no activity; null fails the instanceof check, so nothing
        // opens.
        Activity activity = host.getActivity();
        if (activity instanceof ActivityHost) {
            Intent goToReference = new Intent(Intent.ACTION_VIEW);
            goToReference.setData(Uri.parse("http://docs.example/android/open_source_documentation.pdf"));
            // The viewer activity is marked to be cleared when the task is reset, so it is gone
            // when the app is relaunched from the launcher.
            goToReference.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).launchIntent(goToReference);
            } else {
                activity.startActivity(goToReference);
            }
        }
    }
}
