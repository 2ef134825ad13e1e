/*
 * Pairs two int resource ids, one for a tutorial title and one for its message, and passes them
 * through parcels as two ints, title first.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the tutorial item model class.
 * Includes tutorial title and message resources. 
 * 
 * 
 */
public class TutorialItem implements Parcelable {
	
	private int titleRes;
	private int messageRes;

	public TutorialItem() {

	}
	
	public TutorialItem(int titleRes, int messageRes) {
		this.titleRes = titleRes;
		this.messageRes = messageRes;
	}


	/**
	 * Reads the title id and then the message id, matching the order writeToParcel uses.
	 */
	public TutorialItem(Parcel in) {
		titleRes = in.readInt();
		messageRes = in.readInt();
	}

	public int getTitleRes() {
		return this.titleRes;
	}
	
	public int getMessageRes() {
		return this.messageRes;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(titleRes);
		dest.writeInt(messageRes);
	}

	public static final Parcelable.Creator CREATOR = new TutorialItemCreator();
}
