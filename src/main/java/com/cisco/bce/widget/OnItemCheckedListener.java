package com.cisco.bce.widget;

//Callback invoked when the checked state of any view item has been changed.

public interface OnItemCheckedListener {
	//parent		The ManageView where the change happened.
	//id		The row id of the view whose state has changed.
	//checked		The new checked state for the view.
    public void onItemChecked(ManageView parent, long id, boolean checked);
}
