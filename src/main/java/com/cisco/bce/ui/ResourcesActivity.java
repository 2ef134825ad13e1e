/*
 * Backs StringResources with the activity's Android resources, each method reading one resource by
 * id.
 */
package com.cisco.bce.ui;

import android.app.Activity;

import com.cisco.bce.resources.StringResources;

public abstract class ResourcesActivity extends Activity implements
		StringResources {

	@Override
	public String formatString(int resourceId, int qty, Object... format) {
		// qty picks the plural form and format fills its placeholders.
		return getResources().getQuantityString(resourceId, qty, format);
	}

	@Override
	public String[] getStringArray2(int resourceId) {

		return getResources().getStringArray(resourceId);
	}

	@Override
	public boolean getBoolean2(int resourceId) {

		return getResources().getBoolean(resourceId);
	}

}
