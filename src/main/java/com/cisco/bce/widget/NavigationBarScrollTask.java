/*
 * Animates a NavigationBar's tab container padding toward the values the bar computes for a tab
 * position. It posts five NavigationBarScrollStep runnables 25 ms apart, then clears the bar's
 * scrollRunnable.
 */
package com.cisco.bce.widget;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

class NavigationBarScrollTask implements Runnable {
	final int position;
	final View view;
	final NavigationBar bar;

	NavigationBarScrollTask(final NavigationBar bar, final View view, final int position) {
		this.bar = bar;
		this.view = view;
		this.position = position;
	}		

	public void run() {
		int limit = bar.getVisibleWidth();

		final int startPaddingLeft = bar.tabContainer.getPaddingLeft();
		final int endPaddingLeft = bar.computeLeftOffset(limit, view.getMeasuredWidth(), position);

		final int startPaddingRight = bar.tabContainer.getPaddingRight();
		final int endPaddingRight = bar.computeRightOffset(limit, view.getMeasuredWidth(), position);

		// create a smooth animation of scroll
		final DecelerateInterpolator interpolator = new DecelerateInterpolator();
		final int steps = 5;
		final int stepLength = 25;
		// Steps are posted at 0, 25, 50, 75 and 100 ms. Every step reuses the start paddings read
		// above, so each one sets an absolute padding rather than adding to the last.
		for (int i = 0; i < steps; i++) {
			final int step = i;
			bar.postDelayed(new NavigationBarScrollStep(
					this, startPaddingLeft, endPaddingLeft, interpolator, step, startPaddingRight, endPaddingRight), step * stepLength);
		}
		bar.scrollRunnable = null;
	}
}
