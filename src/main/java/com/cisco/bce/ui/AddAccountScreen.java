/*
 * The screen hosts one AddAccountFragment, built from the intent extras on a fresh start. Back and
 * Up are handed to the fragment's cancelOrGoBack. navigateBack and onAccountAdded are the two ways
 * the screen ends: plain finish, or starting the landing screen in a cleared task.
 */
package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.fragment.AddAccountFragment;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.service.ExtrasBundle;

/**
 * Second step of adding a mail account: hosts the account form for the type picked before (extra
 * "ACCOUNT_TYPE", optional Account parcel). A saved account opens the landing screen on its inbox.
 */
public class AddAccountScreen extends BaseBCEActivity implements FragmentResultCallback {

	private AddAccountFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// After recreation the framework re-adds the fragment, so it is looked up first and a new
		// one is built only when it is absent; this keeps a single form.
		fragment = (AddAccountFragment) getFragmentManager().findFragmentById(R.id.content);
		if (fragment == null) {
			Intent intent = getIntent();
			// A missing ACCOUNT_TYPE extra or a missing Account parcel comes through as null and
			// is passed to create unchanged.
			fragment = AddAccountFragment.create(
					(AccountType) intent.getSerializableExtra("ACCOUNT_TYPE"),
					(Account) intent.getParcelableExtra(Account.class.getName()));
			getFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Back leaves the server form for the first step, or the screen from the first step.
	 */
	@Override
	public void onBackPressed() {
		// onCreate always assigns fragment, so it is set here; the fragment decides whether to
		// step back within the form or leave.
		fragment.cancelOrGoBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void navigateBack() {
		finish();
	}

	/**
	 * Opens the new account's inbox on the landing screen, in place of the screens that led here.
	 */
	public void onAccountAdded(Account account) {
		Bundle args = new Bundle();
		ExtrasBundle extras = new ExtrasBundle(args);
		extras.setAccountId(account.getId());
		// The inbox is identified by its folder code, next to the account id, in the same bundle
		// that carries the Account parcel.
		extras.setFolderId(Folder.INBOX.getCode());
		args.putParcelable(Account.class.getName(), account);
		Intent intent = new Intent(this, SimpleLandingScreen.class).putExtras(args);
		// NEW_TASK together with CLEAR_TASK empties the task first, so back from the landing
		// screen cannot return to the account forms.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFragmentResult(Fragment fragment, String screenId, Bundle result) {
		// the validation dialogs only inform; nothing follows their buttons
	}

	@Override
	public void recreateView() {
	}
}
