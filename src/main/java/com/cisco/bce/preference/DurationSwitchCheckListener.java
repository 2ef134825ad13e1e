package com.cisco.bce.preference;

import android.widget.CompoundButton;

class DurationSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	final DurationPreferenceWithSwitch preference;

	DurationSwitchCheckListener(DurationPreferenceWithSwitch preference) {
		this.preference = preference;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		// Switching on restores the maximum value; switching off stores 0 and clears every field.
		if (checked) {
			preference.timeMillis = preference.maxValue;
			// -1 means no limit, so there are no day, hour or minute parts to show.
			if (preference.timeMillis == -1) {
				preference.days = 0;
				preference.hours = 0;
				preference.minutes = 0;
			} else {
				// The value is in milliseconds whatever the unit and is cut down to minutes here.
				long durationMinutes = preference.timeMillis / 60000L;
				// Example: 1563 minutes gives 1 day, 2 hours, 3 minutes.
				preference.days = (int) (durationMinutes / 60L / 24L);
				preference.hours = (int) (durationMinutes / 60L % 24L);
				preference.minutes = (int) (durationMinutes % 60L);
			}
		} else {
			preference.timeMillis = 0;
			preference.days = 0;
			preference.hours = 0;
			preference.minutes = 0;
		}
		preference.setChecked(checked);
	}
}
