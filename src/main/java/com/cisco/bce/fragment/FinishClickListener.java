/*
 * Ends the tutorial when its finish label is clicked, by calling finishTutorial on the fragment it
 * was built with.
 */
package com.cisco.bce.fragment;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final TutorialFragment tutorialFragment;
	FinishClickListener(TutorialFragment tutorialFragment) {
		this.tutorialFragment = tutorialFragment;
	}
	@Override
	public void onClick(View v) {
		tutorialFragment.finishTutorial();				
	}
}
