/*
 * Returns true for every event, so the view it is set on, the body web view, consumes all touches
 * and handles none of them.
 */
package com.cisco.bce.fragment.view;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
	final MessageView owner;

	TouchBlocker(MessageView mv) {
		owner = mv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
