package com.cisco.bce.preference;

import com.cisco.bce.widget.DurationPicker;

class DurationSwitchSetListener implements com.cisco.bce.picker.OnDurationSetListener {

	final DurationPreferenceWithSwitch preference;

	DurationSwitchSetListener(DurationPreferenceWithSwitch preference) {
		this.preference = preference;
	}

	@Override
	public void onDurationSet(DurationPicker view, int newDays, int newHours, int newMinutes) {
		// Unlike DurationSetListener, the fields are written before the change is checked, and the
		// callback's result is ignored.
		preference.days = newDays;
		preference.hours = newHours;
		preference.minutes = newMinutes;
		if (view.isEnabled()) {
			preference.timeMillis = ((newDays * 24 + newHours) * 60 + newMinutes) * 60000L;
		} else {
			// A disabled picker stores -1, the "always" value.
			preference.timeMillis = -1;
		}
		preference.onPickerChanged(view, preference.timeMillis, newDays, newHours, newMinutes);
		preference.syncDialog();
	}
}
