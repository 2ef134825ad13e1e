/*
 * Uses FragmentTask's fields as dialog parts: the start position is the title id, the end position
 * is the message id resolved with getString, and the offset and limit are the button ids. The
 * dialog is shown with the warning icon; the count is not used.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;

/**
 * Shows a warning that asks the user to confirm; its OK runs the task registered for the screen.
 */
class ConfirmDialogTask extends FragmentTask {
	final SettingsPhone activity;

	ConfirmDialogTask(SettingsPhone activity, ScreenId screen, int titleResId, int messageResId,
			int positiveResId, int negativeResId, int count) {
		super(screen, titleResId, messageResId, positiveResId, negativeResId, count);
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showAlertDialog(getFragment(), R.drawable.icon_warning, getStartPosition(),
				activity.getString(getEndPosition()), getOffset(), getLimit(), getArguments());
	}
}
