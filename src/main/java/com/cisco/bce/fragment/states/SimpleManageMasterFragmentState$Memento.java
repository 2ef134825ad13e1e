/*
 * Parcelable snapshot of the paged list's settings: filter text, local-filter flag, page size,
 * current page, page count, account and whether any results came back. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them. Booleans are stored as ints,
 * where only 1 means true.
 */
package com.cisco.bce.fragment.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;

public class SimpleManageMasterFragmentState$Memento implements Parcelable {
	/**
	 * Creates a parcel instance from the passed data
	 */
	public static final Parcelable.Creator CREATOR = new MementoCreator ();
	
	/**
	 * These fields are package-visible so the state class edits them directly. A new memento has a
	 * null selection and account, zero counts and false flags.
	 */
	String selection;
		boolean localFilter;
		int pageSize;
		int pageNumber;
		int pageCount;
		Account account;
		boolean hasResults;

	public SimpleManageMasterFragmentState$Memento() {
	}

	public SimpleManageMasterFragmentState$Memento (Parcel source) {
		selection = source.readString();
		localFilter = source.readInt() == 1;
		pageSize = source.readInt();
		pageNumber = source.readInt();
		pageCount = source.readInt();
		// The Account class loader is passed so the account can be rebuilt; a null account comes
		// back as null.
		account = source.readParcelable(Account.class.getClassLoader());
		hasResults = source.readInt() == 1;
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(selection);
		dest.writeInt(localFilter ? 1 : 0);
		dest.writeInt(pageSize);
		dest.writeInt(pageNumber);
		dest.writeInt(pageCount);
		dest.writeParcelable(account, 0);
		dest.writeInt(hasResults ? 1 : 0);
	}
}
