/*
 * Contract for storing views and fetching them back by their integer resource id.
 */
package com.cisco.bce.fragment.view;

import android.view.View;

public interface ViewCache {

	public abstract View getView(int resourceId);

	public abstract void setView(int resourceId, View theView);

}
