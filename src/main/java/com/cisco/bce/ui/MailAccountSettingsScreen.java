/*
 * Hosts one email server settings fragment for the account passed in the launching intent, and
 * sends both the back key and the action bar up button to that fragment's finishScreen instead of
 * the default finish.
 */
package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.EmailServerSettingsFragment;
import com.cisco.bce.host.FragmentResultCallback;

public class MailAccountSettingsScreen extends BaseBCEActivity implements
		FragmentResultCallback {

	private Fragment fragment;

	@Override
	public void onFragmentResult(Fragment fragment, String screenId,
			Bundle result) {
		// no fragment results are handled here
	}

	@Override
	public void onBackPressed() {
		((EmailServerSettingsFragment) fragment).finishScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// After recreation the fragment manager restores the fragment, so a new one is built only
		// on first launch; the field is set in both cases because onBackPressed casts it.
		fragment = getFragmentManager().findFragmentById(R.id.content);
		if (fragment == null) {
			Intent intent = getIntent();
			Parcelable accountParcelable = intent
					.getParcelableExtra(Account.class.getName());
			fragment = EmailServerSettingsFragment
					.newInstance((Account) accountParcelable);

			getFragmentManager().beginTransaction().add(R.id.content, fragment)
					.commit();
		}

		// Back navigation
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}
		// Every menu item is reported as handled.
		return true;
	}

	@Override
	public void recreateView() {
	}
}
