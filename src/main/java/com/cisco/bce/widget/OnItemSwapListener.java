package com.cisco.bce.widget;

import com.cisco.bce.dbObject.IdData;

//Callback invoked when an item's data is to be swapped with new data.

public interface OnItemSwapListener {
	//parent		The ManageView where the change happened.
	//oldData		An item in the current list which needs to be replaced with new data;
	//newData		New data that will be inserted if needed;
    public void onItemSwap(ManageView parent, IdData oldData, IdData newData);
}
