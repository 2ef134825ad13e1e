/*
 * Reacts to the dialog's title switch. Both pickers are enabled when the switch is checked and
 * disabled otherwise, then the dialog is asked to make each inner spinner visible.
 */
package com.cisco.bce.picker;

import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

class DateTimeCheckListener implements CompoundButton.OnCheckedChangeListener {

	final DateTimeDialog dialog;

	DateTimeCheckListener(DateTimeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		final DatePicker datePicker = dialog.datePicker;
		final TimePicker timePicker = dialog.timePicker;
       
		if (isChecked) {
		 
			datePicker.setEnabled(true);
			timePicker.setEnabled(true);
		} else {
		 
			datePicker.setEnabled(false);
			timePicker.setEnabled(false);
		}

		// The names are private fields of the platform picker classes, looked up by showSpinner
		// through reflection; a name that isn't found is logged and skipped.
		dialog.showSpinner(datePicker, "daySpinner");
		dialog.showSpinner(datePicker, "monthSpinner");
		dialog.showSpinner(datePicker, "yearSpinner");

		dialog.showSpinner(timePicker, "mHourSpinner");
		dialog.showSpinner(timePicker, "mMinuteSpinner");
		dialog.showSpinner(timePicker, "mAmPmSpinner");
		
	}

}
