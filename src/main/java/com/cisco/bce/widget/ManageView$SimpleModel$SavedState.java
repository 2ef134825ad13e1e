/*
 * Holds the model's group wrappers, one wrapper list per group, the selector flag and the scroll
 * offset, so a recreated view can get its rows back. The Parcel constructor must read in exactly
 * the order writeToParcel writes: superclass state, group list, child count, each child list,
 * selector flag as 1 or 0, then the offset. Wrappers read back this way have empty rectangles.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable Simple Selection State
 */

class ManageView$SimpleModel$SavedState extends ManageView$BaseManageViewSavedState {
	
	/**
	 * Restored groups and children stay aligned by index: children.get(i) belongs to
	 * groups.get(i).
	 */
	List groups;
	List children;
	boolean showSelectors;
	float scrollOffset;
	
	/**
	 * Required field that makes Parcelables from a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new SimpleModelSavedStateCreator();
		
	public ManageView$SimpleModel$SavedState(Parcel source) {
		super(source);
		groups = source.readArrayList(ManageView$SimpleModel$Wrapper.class.getClassLoader());
		children = new ArrayList();
		// The count written before the lists sets how many child lists follow, one per group.
		int size = source.readInt();
		for (int index = 0; index < size; index++) {
			children.add(source.readArrayList(ManageView$SimpleModel$Wrapper.class.getClassLoader()));
		}		
		showSelectors = source.readInt() == 1 ? true : false;
		scrollOffset = source.readFloat();
	}
	
	ManageView$SimpleModel$SavedState(Parcelable superState, List groups, List children, boolean showSelectors, float scrollOffset) {
		super(superState);
		this.groups = groups;
		this.children = children;
		this.showSelectors = showSelectors;
		this.scrollOffset = scrollOffset;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(new ArrayList(groups));
		out.writeInt(children.size());
		for (int index = 0; index < children.size(); index++) {
			out.writeList((List) children.get(index));
		}						
		out.writeInt(showSelectors == true ? 1 : 0);
		out.writeFloat(scrollOffset);
	}

}
