/*
 * Parcelable factory for AccountFolder: rebuilding from a Parcel goes through AccountFolder's
 * Parcel constructor, and an array request returns a new array of nulls for the framework to fill.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountFolderCreator implements Parcelable.Creator<AccountFolder>
{

	@Override
	public AccountFolder createFromParcel(Parcel source)
	{
		return readAccountFolder(source);
	}

	public AccountFolder readAccountFolder(Parcel source)
	{
		return new AccountFolder(source);
	}

	@Override
	public AccountFolder[] newArray(int size)
	{
		return createAccountFolderArray(size);
	}

	public AccountFolder[] createAccountFolderArray(int size)
	{
		return new AccountFolder[size];
	}

}
