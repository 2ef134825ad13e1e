/*
 * Groups a row container with its label, detail and value text views.
 */
package com.cisco.bce.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

class RowViews {
	ViewGroup container;
	TextView labelView;
	TextView detailView;
	TextView valueView;
}
