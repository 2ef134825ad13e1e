/*
 * A two-value state: collapsed or expanded.
 */
package com.cisco.bce.widget;

public enum ExpandState {
	COLLAPSED,
	EXPANDED
}
