/*
 * A stored message part that can travel in a Parcel or be Java-serialised. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them: name, uri, size, then the
 * hidden flag as 1 or 0. getFilePath gets the local path from the stored URI string.
 */
package com.cisco.bce.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One stored part of a decrypted message: its name, the URI of its stored bytes, its size, and
 * whether it is an inline part of the body rather than a file offered to the user.
 */
public class Attachment implements Parcelable, Serializable {
	private String name;
	private String uri;
	private long size;
	private boolean hidden;
	/**
	 * Parcels are read through this creator, which builds each Attachment with the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new AttachmentCreator();

	public Attachment() {
	}

	/**
	 * Field order must match writeToParcel: name, uri, size, then hidden as an int.
	 */
	public Attachment(Parcel in) {
		name = in.readString();
		uri = in.readString();
		size = in.readLong();
		// The flag travels as an int because writeToParcel writes 1 for true and 0 for false.
		hidden = in.readInt() == 1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * Local path of the part; a part picked from the file system carries a file URI.
	 */
	public String getFilePath() {
		return uri == null ? null : Uri.parse(uri).getPath();
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Hidden parts are the body's inline images.
	 */
	public boolean isInline() {
		return hidden;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(uri);
		dest.writeLong(size);
		dest.writeInt(hidden ? 1 : 0);
	}
}
