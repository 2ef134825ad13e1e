/*
 * Puts the tutorial fragment into the content frame on first creation, and recreateView replaces
 * this screen with the launch screen.
 */
package com.cisco.bce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.fragment.TutorialFragment;

/**
 * Hosts the tutorial pager. Finishing the tutorial returns to the launch screen.
 */
public class TutorialScreen extends BaseBCEActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content, TutorialFragment.newInstance())
					.commit();
		}
	}

	/**
	 * Called by the tutorial's finish label.
	 */
	@Override
	public void recreateView() {
		launchIntent(createIntent(SimpleLaunchScreen.class));
		// finish removes the tutorial from the task, so Back from the launch screen does not
		// return to it.
		finish();
	}
}
