/*
 * Holds references to one item row's views; ItemViewBinder fills it and keeps it in the row's tag.
 */
package com.cisco.bce.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	View itemWrapper;
	CheckBox selector;
	TextView subjectView;
	TextView dateView;
	ImageView sentFromMobileIcon;
	View collapseWrapper;
	ImageView collapseIcon;
    View recipientsHeader;
}
