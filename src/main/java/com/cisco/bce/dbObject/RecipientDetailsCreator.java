/*
 * Parcelable factory for RecipientDetails: createFromParcel builds one through RecipientDetails'
 * Parcel constructor, and newArray gives back an array of the requested length with every entry
 * still null, ready for the framework to fill.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class RecipientDetailsCreator implements Parcelable.Creator<RecipientDetails>
{

	@Override
	public RecipientDetails createFromParcel(Parcel source)
	{
		return readRecipientDetails(source);
	}

	public RecipientDetails readRecipientDetails(Parcel source)
	{
		return new RecipientDetails(source);
	}

	@Override
	public RecipientDetails[] newArray(int size)
	{
		return createRecipientDetailsArray(size);
	}

	public RecipientDetails[] createRecipientDetailsArray(int size)
	{
		return new RecipientDetails[size];
	}

}
