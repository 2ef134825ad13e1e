/*
 * Message priority levels stored as 0, 10 or 50; fromValue returns null for other numbers such as
 * 20.
 */
package com.cisco.bce.dbObject;

public enum Priority {

	LOW, MEDIUM, HIGH;

	public static Priority fromValue(int v) {
		for (Priority p : Priority.values()) {
			if (v == p.getValue())
				return p;
		}
		return null;
	}

	public int getValue() {
		switch (this) {
		case LOW:
			return 0;
		case MEDIUM:
			return 10;
		case HIGH:
			return 50;
		}
		return -1;
	}

	/**
	 * Any level other than "low" or "medium", ignoring case, gives "50".
	 */
	public static String levelToValue(String level) {
		if (level.equalsIgnoreCase("low")) {
			return "0";
		} else if (level.equalsIgnoreCase("medium")) {
			return "10";
		}
		return "50";
	}
}
