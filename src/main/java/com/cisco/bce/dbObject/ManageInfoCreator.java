/*
 * Parcelable factory for ManageInfo, with createFromParcel building through ManageInfo's Parcel
 * constructor and newArray returning a null-filled ManageInfo array of the requested size.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class ManageInfoCreator implements Parcelable.Creator<ManageInfo>
{

	@Override
	public ManageInfo createFromParcel(Parcel source)
	{
		return readManageInfo(source);
	}

	public ManageInfo readManageInfo(Parcel source)
	{
		return new ManageInfo(source);
	}

	@Override
	public ManageInfo[] newArray(int size)
	{
		return createManageInfoArray(size);
	}

	public ManageInfo[] createManageInfoArray(int size)
	{
		return new ManageInfo[size];
	}

}
