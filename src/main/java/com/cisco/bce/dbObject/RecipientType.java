/*
 * Recipient kinds stored as 1, 2 and 3; fromValue returns null for any other number, including 0.
 */
package com.cisco.bce.dbObject;

public enum RecipientType {

	TO, CC, BCC;

	public static RecipientType fromValue(int v) {
		for (RecipientType r : RecipientType.values()) {
			if (v == r.getValue())
				return r;
		}
		return null;
	}

	public int getValue() {
		switch (this) {
		case TO:
			return 1;
		case CC:
			return 2;
		case BCC:
			return 3;
		}
		return 0;
	}
}
