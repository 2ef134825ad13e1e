package com.cisco.bce.preference;

/**
 * Callback asked whether a new duration from the switch preference may be accepted.
 */
public interface DurationSwitchChangeCallback {
	
	boolean onDurationSwitchChange(DurationPreferenceWithSwitch preference, long newMillis, int newDays, int newHours, int newMinutes);
}
