/*
 * Holds a message body's text and a list of string parts, and parcels them as the text followed by
 * the parts list.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Android specific implementation of Envelope's body
 *
 */
public class SecureMailBody implements Parcelable {

	private String text;
	private List parts;

	public SecureMailBody(){
	}

	public SecureMailBody(Parcel in) {
		text = in.readString();
		// readStringList fills an existing list, so an empty one is made first; parts must hold
		// Strings when they are written.
		parts = new ArrayList();
		in.readStringList(parts);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setParts(List parts) {
		this.parts = parts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeStringList(parts);
	}
public static final Parcelable.Creator CREATOR = new SecureMailBodyCreator();
}
