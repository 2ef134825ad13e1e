/*
 * Keeps views by resource id in a SparseArray. Unknown ids give null, and setting an id again
 * replaces its view.
 */
package com.cisco.bce.fragment.view;

import android.util.SparseArray;
import android.view.View;

public class SparseViewCache implements ViewCache {

	private SparseArray<View> views = new SparseArray<View>();

	@Override
	public View getView(int resourceId) {
		return views.get(resourceId);
	}

	@Override
	public void setView(int resourceId, View theView) {
		views.put(resourceId, theView);
	}

}
