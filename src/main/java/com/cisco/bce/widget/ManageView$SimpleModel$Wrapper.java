/*
 * Wraps one message or recipient item with its checked and expanded flags and the screen
 * rectangles where its row, checkbox and lock text were last drawn. Touch handling hit-tests taps
 * against those rectangles, so they mean something only after a draw has filled them. Id calls go
 * straight to the wrapped item.
 */
package com.cisco.bce.widget;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.cisco.bce.dbObject.IdData;

/**
 * Parcelable wrapper for messages with recipients
 */

class ManageView$SimpleModel$Wrapper implements IdData {
	
	IdData item;
	boolean checked;
	boolean expanded;
	RectF rowRect;
	RectF checkBoxRect;
	RectF lockedRect;
	
	public static final Parcelable.Creator CREATOR = new SimpleModelWrapperCreator();

	/**
	 * Only the item and the two flags travel through a Parcel; the rectangles come back empty, so
	 * no hit test matches until the next draw sets them.
	 */
	ManageView$SimpleModel$Wrapper(Parcel in) {
		item = in.readParcelable(IdData.class.getClassLoader());
		checked = in.readInt() == 1;
		expanded = in.readInt() == 1;
		rowRect = new RectF();
		checkBoxRect = new RectF();
		lockedRect = new RectF();
	}

	ManageView$SimpleModel$Wrapper(IdData item, boolean checked, boolean expanded, RectF rowRect, RectF checkBoxRect, RectF lockedRect) {
		this.item = item;
		this.checked = checked;
		this.expanded = expanded;
		this.rowRect = rowRect;
		this.checkBoxRect = checkBoxRect;
		this.lockedRect = lockedRect;
	}
	
	public IdData getItem() {
		return item;
	}

	@Override
	public void setId(long id) {
		item.setId(id);
	}

	/**
	 * Coordinates are in view space, the same space drawContent records rectangles in.
	 */
	public boolean containsRow(MotionEvent e) {
		return rowRect.contains(e.getX(), e.getY());
	}
	
	@Override
	public long getId() {
		return item.getId();
	}

	public boolean containsLocked(MotionEvent e) {
		return lockedRect.contains(e.getX(), e.getY());
	}

	public boolean containsCheckBox(MotionEvent e) {
		return checkBoxRect.contains(e.getX(), e.getY());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Flags are written as 1 or 0, in the order the Parcel constructor reads them.
		out.writeParcelable(item, 0);
		out.writeInt(checked == true ? 1 : 0);
		out.writeInt(expanded == true ? 1 : 0);
	}

}
