/*
 * Handles the positive button: the dialog closes only when validate() returns true, so a listener
 * can keep it open.
 */
package com.cisco.bce.picker;

import android.view.View;

class DateTimeOkClickListener implements View.OnClickListener {
	final DateTimeDialog dialog;

	DateTimeOkClickListener(DateTimeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.validate()) {
			dialog.dismiss();
		}
	}

}
