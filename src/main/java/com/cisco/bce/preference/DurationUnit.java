package com.cisco.bce.preference;

/**
 * Which unit a stored duration value is held in.
 */
public enum DurationUnit {
	MILLIS,
	MINUTES
}
