/*
 * A callback told when a pull starts and when it is released.
 */
package com.cisco.bce.widget;

public interface PullListener {

	void onPullStart();
	
	void onRelease();
}
