/*
 * Parcelable factory for FolderMetrics: unparceling builds the object with FolderMetrics' Parcel
 * constructor, and newArray hands back a FolderMetrics array of the given size with every slot
 * null.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class FolderMetricsCreator implements Parcelable.Creator<FolderMetrics>
{

	@Override
	public FolderMetrics createFromParcel(Parcel source)
	{
		return readFolderMetrics(source);
	}

	public FolderMetrics readFolderMetrics(Parcel source)
	{
		return new FolderMetrics(source);
	}

	@Override
	public FolderMetrics[] newArray(int size)
	{
		return createFolderMetricsArray(size);
	}

	public FolderMetrics[] createFolderMetricsArray(int size)
	{
		return new FolderMetrics[size];
	}

}
