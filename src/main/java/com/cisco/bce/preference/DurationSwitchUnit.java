package com.cisco.bce.preference;

/**
 * The unit in which DurationPreferenceWithSwitch reads maxValue.
 */
public enum DurationSwitchUnit {
	MILLIS,
	MINUTES
}
