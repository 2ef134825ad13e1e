/*
 * Custom row binding; returning false makes FilterableListAdapter write the item's toString into
 * text1.
 */
package com.cisco.bce.adapter;

import android.view.View;

public interface RowBinder
{
	boolean bindItem(View view, Object item, int position);
}
