package com.cisco.bce.picker;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Receives both pickers and the chosen date and time; returning false keeps the dialog open.
 */
public interface DateTimeSetListener {

	boolean onSelect(DatePicker datePicker, TimePicker timePicker, int year, int monthOfYear, int dayOfMonth,
			int hour, int minute);
}
