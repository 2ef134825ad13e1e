/*
 * The static helper sends the host to SimpleLaunchScreen unless a call-home request flag is
 * already stored in preferences; the step's own onCreate adds nothing beyond the base class.
 */
package com.cisco.bce.startup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.SimpleLaunchScreen;

public class CallHomeStep extends BaseStartupStep {

    public static void forwardToLaunchScreen(ActivityHost activity,
                                             PreferencesProvider preferences, StringResources resources) {

        // Skipped entirely when the activity is already finishing, so a finishing screen starts no
        // second launch.
        if (!activity.isFinishing()) {
            SharedPreferences userSettings = preferences.getSharedPreferences(
                    ApplicationContext.class.getName(), 0);
            // Reads the preferences file named after ApplicationContext's class name; a missing
            // key defaults to false, which means the host is forwarded.
            if (userSettings.getBoolean(
                    resources.getString(R.string.prefkey_call_home_requested),
                    false)) {
                // call home already requested: stay on the current screen
            } else {

                Intent ioLaunchScreen = activity.createIntent(SimpleLaunchScreen.class);
                // Carries the current intent's data URI and extras over to the launch screen; a
                // null intent makes it launch without them.
                Intent iIntent = activity.newIntent();
                if (iIntent != null) {
                    if (iIntent.getData() != null) {
                        ioLaunchScreen.setData(iIntent.getData());
                    }
                    if (iIntent.getExtras() != null) {
                        ioLaunchScreen.putExtras(iIntent.getExtras());
                    }
                }
                activity.launchIntent(ioLaunchScreen);
                // Finishing after the launch removes the current screen, so going back does not
                // return to it.
                activity.finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
