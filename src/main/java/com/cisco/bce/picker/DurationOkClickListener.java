/*
 * Bound as the positive button's handler only when the dialog is ready; it calls save().
 */
package com.cisco.bce.picker;

import android.view.View;

class DurationOkClickListener implements View.OnClickListener {
	final DurationDialog dialog;

	DurationOkClickListener(DurationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.ready)
			dialog.save();
	}

}
