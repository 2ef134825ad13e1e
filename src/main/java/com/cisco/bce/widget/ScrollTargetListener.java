/*
 * A list scroll listener that also receives a target view.
 */
package com.cisco.bce.widget;

import android.view.View;
import android.widget.AbsListView;

public interface ScrollTargetListener extends AbsListView.OnScrollListener {
	public void onScrollTarget(View target);
}
