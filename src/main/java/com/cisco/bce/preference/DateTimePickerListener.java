package com.cisco.bce.preference;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

class DateTimePickerListener implements com.cisco.bce.picker.DateTimeSetListener {

	final DateTimePreference preference;

	DateTimePickerListener(DateTimePreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onSelect(DatePicker dayPicker, TimePicker timePicker, int newYear, int newMonth, int newDay, int newHour, int newMinute) {
		// Clearing to the epoch first leaves seconds and milliseconds at zero, so only the picked
		// fields set the stored time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(0);
		calendar.set(Calendar.YEAR, preference.year = newYear);
		calendar.set(Calendar.MONTH, preference.month = newMonth);
		calendar.set(Calendar.DATE, preference.day = newDay);
		calendar.set(Calendar.HOUR_OF_DAY, preference.hour = newHour);
		calendar.set(Calendar.MINUTE, preference.minute = newMinute);
		
		boolean result;
		// A disabled date picker means no date was chosen, so noValue is passed in place of the
		// computed time.
		if (dayPicker.isEnabled()) {
			result = preference.onDateTimeChanged(dayPicker, timePicker, calendar.getTimeInMillis(), newYear, newMonth, newDay, newHour, newMinute);
		} else {
			result = preference.onDateTimeChanged(dayPicker, timePicker, DateTimePreference.noValue, newYear, newMonth, newDay, newHour, newMinute);
		}
		preference.updatePicker();
		return result;
	}
}
