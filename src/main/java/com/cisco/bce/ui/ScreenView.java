/*
 * View contract extending BaseView with refreshing the view and posting a runnable.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.BaseView;

public interface ScreenView extends BaseView {
	void refreshView();
	void postRunnable(Runnable runnable);
}
