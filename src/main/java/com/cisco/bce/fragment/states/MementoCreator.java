/*
 * Parcelable.Creator for the list-state memento. createFromParcel builds a memento through its
 * Parcel constructor, and newArray returns a typed array of the requested size.
 */
package com.cisco.bce.fragment.states;

import android.os.Parcel;
import android.os.Parcelable;

final class MementoCreator implements Parcelable.Creator {
	public SimpleManageMasterFragmentState$Memento createMemento(Parcel source) {
		return new SimpleManageMasterFragmentState$Memento(source);
	}

	public SimpleManageMasterFragmentState$Memento[] newMementoArray(int size) {
		return new SimpleManageMasterFragmentState$Memento[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createMemento(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newMementoArray(size);
	}
}
