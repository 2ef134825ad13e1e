/*
 * Hides the soft keyboard when a search action or a null IME action arrives from a text field. It
 * always returns false, so the action is not consumed and default handling still runs.
 */
package com.cisco.bce.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class ManageEditorActionListener implements TextView.OnEditorActionListener {
	final SimpleManageScreen screen;

	ManageEditorActionListener(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL also covers an Enter key press, where actionId carries no IME action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_NULL) {
			// hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getSystemService can return null, and then the hide call is skipped.
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		return false;
	}
}
