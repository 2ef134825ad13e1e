/*
 * Parcelable factory for EmailServerSettings; createFromParcel and newArray each delegate to a
 * public helper, the first building the object from the Parcel and the second allocating an array
 * of the requested size.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class EmailServerSettingsCreator implements Parcelable.Creator<EmailServerSettings>
{

	@Override
	public EmailServerSettings createFromParcel(Parcel source)
	{
		return readEmailServerSettings(source);
	}

	public EmailServerSettings readEmailServerSettings(Parcel source)
	{
		return new EmailServerSettings(source);
	}

	@Override
	public EmailServerSettings[] newArray(int size)
	{
		return createEmailServerSettingsArray(size);
	}

	public EmailServerSettings[] createEmailServerSettingsArray(int size)
	{
		return new EmailServerSettings[size];
	}

}
