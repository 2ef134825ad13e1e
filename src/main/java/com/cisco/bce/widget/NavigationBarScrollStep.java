/*
 * One frame of the tab container's padding animation: it sets both paddings to the interpolated
 * point between their start and end values for this step.
 */
package com.cisco.bce.widget;

import android.view.animation.Interpolator;

class NavigationBarScrollStep implements Runnable {
	final int startPaddingLeft;
	final int endPaddingLeft;
	final int startPaddingRight;
	final int endPaddingRight;
	final Interpolator interpolator;
	final int step;
	final NavigationBarScrollTask parentTask;

	NavigationBarScrollStep(final NavigationBarScrollTask parentTask, final int startPaddingLeft, final int endPaddingLeft, final Interpolator interpolator, final int step, 
			                  final int startPaddingRight, final int endPaddingRight) {
		this.parentTask = parentTask;
		this.startPaddingLeft = startPaddingLeft;
		this.endPaddingLeft = endPaddingLeft;
		this.startPaddingRight = startPaddingRight;
		this.endPaddingRight = endPaddingRight;
		this.interpolator = interpolator;
		this.step = step;
	}
	
	public void run() {
		// apply new padding
		final float stepFactor = 0.2F;
		// For example, start 0, end -100 and step 0 with a DecelerateInterpolator give 1-(1-0.2)^2
		// = 0.36, so the padding is -36. The int cast truncates toward zero.
		final int newPaddingLeft = (int) (startPaddingLeft + (endPaddingLeft - startPaddingLeft)
				* interpolator.getInterpolation((step + 1) * stepFactor));
		final int newPaddingRight = (int) (startPaddingRight + (endPaddingRight - startPaddingRight)
				                              * interpolator.getInterpolation((step + 1) * stepFactor));
		parentTask.bar.tabContainer.setPadding(newPaddingLeft, 0, newPaddingRight, 0);
	}
}
