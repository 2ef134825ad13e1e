package com.cisco.bce.preference;

/**
 * Callback asked whether a new duration may be accepted; return false to reject it.
 */
public interface DurationChangeCallback {
	
	boolean onDurationChange(DurationPreference preference, long newMillis, int newDays, int newHours, int newMinutes);
}
