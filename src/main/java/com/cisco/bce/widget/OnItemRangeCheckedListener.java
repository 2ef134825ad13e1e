package com.cisco.bce.widget;

/**
 * Reports one checked state applied to every row from firstId through lastId.
 */
public interface OnItemRangeCheckedListener {
	//parent		The ManageView where the change happened.
	//firstId		The row id of the first view in the range.
	//lastId		The row id of the last view in the range.
	//checked		The new checked state for the views.
    public void onItemRangeChecked(ManageView parent, long firstId, long lastId, boolean checked);
}
