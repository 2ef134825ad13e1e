package com.cisco.bce.preference;

import com.cisco.bce.widget.DurationPicker;

class DurationSetListener implements com.cisco.bce.picker.OnDurationSetListener {

	final DurationPreference preference;

	DurationSetListener(DurationPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onDurationSet(DurationPicker view, int newDays, int newHours, int newMinutes) {
		// Stays -1 when the picker is disabled; -1 stands for "no limit".
		long newValue = -1;
		if (view.isEnabled()) {
			// Example: 1 day, 2 hours, 3 minutes gives 1563 minutes, 93780000 ms. The 60000L
			// literal turns the product into a long.
			newValue = ((newDays * 24 + newHours) * 60 + newMinutes) * 60000L;
		}
		boolean result;
		if (view.isEnabled()) {
			result = preference.onPickerChanged(view, newValue, newDays, newHours, newMinutes);
		} else {
			result = preference.onPickerChanged(view, -1, newDays, newHours, newMinutes);
		}
		// The stored fields change only when the preference accepts the value.
		if (result) {
			preference.days = newDays;
			preference.hours = newHours;
			preference.minutes = newMinutes;
		}
		preference.syncDialog();
	}
}
