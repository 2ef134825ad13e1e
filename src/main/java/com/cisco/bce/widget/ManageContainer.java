/*
 * Layout that routes every touch, both the intercept pass and its own events, through one
 * SwipeGestureHandler together with the ManageView child recorded in addView.
 * setOnPullToRefreshListener hands the swipe callback to that handler.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.bce.R;

public class ManageContainer extends LinearLayout {

	private ManageView manageView;
	private SwipeGestureHandler touchHandler = new SwipeGestureHandler();

	public ManageContainer(Context context) {
		this(context, null);
	}

	public ManageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The last ManageView added is the one used; a child with id columnsHeader gets the header
		// background instead.
		if(child instanceof ManageView) {
			manageView = (ManageView) child;
		}
		else if(child.getId() == R.id.columnsHeader) {
			child.setBackgroundResource(R.drawable.manage_header);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchHandler.handleTouch(manageView, ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchHandler.onTouch(manageView, ev);
	}

	public void setOnPullToRefreshListener(SwipeCallback swipeListener) {
		touchHandler.setSwipeListener(swipeListener);
	}
}
