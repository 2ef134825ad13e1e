/*
 * Common base for this view's saved states, so restore can unwrap the View superclass state
 * without knowing which model saved it.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

abstract class ManageView$BaseManageViewSavedState extends View.BaseSavedState {

	public ManageView$BaseManageViewSavedState(Parcel source) {
		super(source);
	}

	public ManageView$BaseManageViewSavedState(Parcelable superState) {
		super(superState);
	}
	
}
