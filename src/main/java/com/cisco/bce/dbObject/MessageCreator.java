/*
 * Parcelable factory for Message: createFromParcel calls Message's Parcel constructor, and
 * newArray returns a Message array of the given size whose slots are null.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCreator implements Parcelable.Creator<Message>
{

	@Override
	public Message createFromParcel(Parcel source)
	{
		return readMessage(source);
	}

	public Message readMessage(Parcel source)
	{
		return new Message(source);
	}

	@Override
	public Message[] newArray(int size)
	{
		return createMessageArray(size);
	}

	public Message[] createMessageArray(int size)
	{
		return new Message[size];
	}

}
