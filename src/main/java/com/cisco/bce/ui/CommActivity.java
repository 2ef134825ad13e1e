/*
 * The base screen implements ActivityHost and PreferencesProvider mostly by passing calls straight
 * to Activity, and drives a StepList through the lifecycle. onCreate builds the list once and
 * calls attachAll and then createAll. onStart, onResume and onSaveInstanceState forward to
 * startAll, resumeAll and saveAll. The three dialog methods all end in showMessageDialog, which
 * adds an AlertDialogFragment tagged with the ScreenId name.
 */
package com.cisco.bce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.startup.EmptyStepList;
import com.cisco.bce.startup.StepList;

/**
 * Base of every screen: the ActivityHost operations, the startup step hooks, closing the screen
 * and its message dialogs.
 */
public abstract class CommActivity extends ResourcesActivity implements ActivityHost,
		PreferencesProvider {

	/**
	 * Assigned in onCreate; onStart, onResume and onSaveInstanceState rely on it being set by
	 * then.
	 */
	private StepList stepList;
	/**
	 * The bundle given to onCreate, kept so that every onResume, not only the first, passes the
	 * creation state to resumeAll; it is null on a fresh start.
	 */
	private Bundle createdState;

	/**
	 * Startup steps of this screen; none by default.
	 */
	public StepList getStepList() {
		// Returns a new EmptyStepList on every call; subclasses override this to supply their own
		// steps.
		return new EmptyStepList();
	}

	/**
	 * Builds the step list once per creation; its hooks then follow this screen's lifecycle.
	 */
	public StepList createStepList() {
		return getStepList();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The intent this screen was started with.
	 */
	@Override
	public Intent newIntent() {
		// Returns the starting intent rather than a new one, so later getIntent calls see any
		// change made to it.
		return getIntent();
	}

	@Override
	public Intent createIntent(Class<?> intentClass) {
		return new Intent(this, intentClass);
	}

	@Override
	public void launchIntent(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void showToast(String toastText, int toastLength) {
		Toast.makeText(this, toastText, toastLength).show();
	}

	public void closeScreen() {
		finish();
	}

	/**
	 * Shows an alert with icon, title and message; 0 leaves a part out.
	 */
	public void showMessageDialog(ScreenId screenId, int iconResId, int titleResId, String message,
			int positiveResId, int negativeResId, Bundle arguments) {
		// Uses commit, so this must be called before the screen's state is saved, or
		// FragmentTransaction throws IllegalStateException.
		getFragmentManager().beginTransaction()
				.add(AlertDialogFragment.newInstanceWithIcon(titleResId, iconResId, message,
						positiveResId, negativeResId, arguments), screenId.name())
				.commit();
	}

	public void showConfirmDialog(ScreenId screenId, int titleResId, int messageResId,
			int positiveResId, int negativeResId, Bundle arguments) {
		// Passes 0 as the icon and turns the message resource into text before delegating.
		showMessageDialog(screenId, 0, titleResId, getString(messageResId), positiveResId,
				negativeResId, arguments);
	}

	public void showDialog(ScreenId screenId, int iconResId, int titleResId, String message,
			int positiveResId, int negativeResId, Bundle arguments) {
		showMessageDialog(screenId, iconResId, titleResId, message, positiveResId, negativeResId,
				arguments);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void startIntentForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Hook for a screen that puts back a step of its own after a restore; the base has none.
	 */
	public void onRestoreComposeState(Bundle savedInstanceState) {
	}

	public String getScreenId() {
		return getClass().getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createdState = savedInstanceState;
		stepList = createStepList();
		// attachAll runs before createAll, so every step knows its host before it reads the saved
		// state.
		stepList.attachAll(this, this, this);
		stepList.createAll(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stepList.startAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		stepList.resumeAll(createdState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stepList.saveAll(outState);
	}
}
