/*
 * Shows the launch fragment and switches it to either the usage prompt or an excuse message.
 * Account checks are started as background tasks, one per syncAccount call. Shared preference
 * names are escaped by SlashEscaper before they reach the platform, and the startup steps come
 * from a MigrationStepList. On create, call home starts only when the named database file does not
 * exist.
 */
package com.cisco.bce.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.LaunchFragment;
import com.cisco.bce.startup.MigrationStepList;
import com.cisco.bce.startup.StepList;
import com.cisco.bce.h.SlashEscaper;

public class SimpleLaunchScreen extends CommActivity implements ExtendedActivityHost {

    /**
     * refreshes the landing Fragment
     */
    public void refreshLandingFragment() {
        LaunchFragment launchFragment = (LaunchFragment) getFragmentManager()
                .findFragmentById(R.id.landingScreen);
        // If the landing fragment is not attached, both updates are skipped silently.
        if (launchFragment != null) {
            launchFragment.hideLaunchWrapper();
            launchFragment.showAllowUsageLabel();
        }
    }

    public void syncAccount(Account account) {

        // Each call starts a new LaunchCheckTask, so repeated calls run separate checks.
        new LaunchCheckTask(this, account).execute();
    }

    public void showLandingMessage(String params) {
        LaunchFragment launchFragment = (LaunchFragment) getFragmentManager()
                .findFragmentById(R.id.landingScreen);
        // The launch and usage wrappers are hidden before the excuse label and text are shown,
        // leaving only the message visible.
        if (launchFragment != null) {
            launchFragment.hideLaunchWrapper();
            launchFragment.hideAllowUsageWrapper();
            launchFragment.showExcuseLabel();
            launchFragment.showExcuseText(params);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Every name goes through escapeSlash, so the same input always maps to the same escaped
        // preference file.
        return super.getSharedPreferences(SlashEscaper.escapeSlash(name), mode);
    }

    @Override
    public StepList createStepList() {
        return new MigrationStepList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The slide animation is set on the window before the content view is set.
		getWindow().getAttributes().windowAnimations = R.style.CiscoTheme_Slide;
		setContentView(R.layout.clear_layout);
		LaunchFragment fragment = (LaunchFragment) getFragmentManager().findFragmentById(R.id.landingScreen);
		// A new fragment is added only when none was restored into the landing container.
		if (fragment == null) {
			fragment = LaunchFragment.newInstance();
			getFragmentManager()
					.beginTransaction()
					.add(R.id.landingScreen, fragment)
					.commit();
		}

		File db = getDatabasePath("ciscobce2_0_0.sqlite");
		// Call home runs only while this database file is missing; once the file exists the step
		// is skipped.
		if (!db.exists()) {
			ApplicationContext.getInstance().startCallHome();
		}
    }
}
