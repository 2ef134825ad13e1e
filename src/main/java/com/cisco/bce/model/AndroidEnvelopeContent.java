/*
 * Holds a message's body, subject, attachments, metadata, flags, content type and extras, and
 * moves them across Android parcels. writeToParcel and the Parcel constructor must keep the same
 * field order: body, attachments, metadata, flags, subject, extras, then content type. fromBundle
 * pulls an instance stored under the class's full name and falls back to an empty one, so it never
 * returns null.
 */
package com.cisco.bce.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Android specific implementation of Envelope's content
 * 
 */
public class AndroidEnvelopeContent implements Parcelable, Serializable {

	private SecureMailBody body;
	private String subject;
	private ArrayList attachments;
	private Bundle metadata;

	/**
	 * A caller-set int, separate from the flags argument that writeToParcel receives; only this
	 * field is written to the parcel.
	 */
	private int flags;
	
	private String contentType;
	private Bundle extras;

	public AndroidEnvelopeContent() {
	}

	/**
	 * Create an instance of this class from bundle object.
	 * 
	 * @param bundle
	 *            incoming bundle.
	 * @return instance of this class.
	 */
	public static AndroidEnvelopeContent fromBundle(Bundle bundle){
		// The key is the fully qualified class name, so whoever stores the content must use that
		// same key.
		AndroidEnvelopeContent tempContent = 
			(AndroidEnvelopeContent) bundle.getParcelable(AndroidEnvelopeContent.class.getName());
		if (tempContent == null) {
			tempContent = new AndroidEnvelopeContent();
		}
		return tempContent;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setBody(SecureMailBody body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	public void setMetadata(Bundle metadata) {
		this.metadata = metadata;
	}

	public void setContentType(String type) {
		this.contentType = type;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public SecureMailBody getBody() {
		return this.body;
	}

	public int getFlags() {
		return this.flags;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getContentType() {
		return this.contentType;
	}

	public Bundle getExtras() {
		return this.extras;
	}

	/**
	 * Returns the stored list itself, typed as Attachment elements although setAttachments accepts
	 * a raw list.
	 */
	public ArrayList<Attachment> getAttachments() {
		return this.attachments;
	}

	public AndroidEnvelopeContent(Parcel in) {
		body = (SecureMailBody) in.readParcelable(SecureMailBody.class.getClassLoader());
		// An empty list is created first because readTypedList fills an existing list rather than
		// making one.
		attachments = new ArrayList();
		in.readTypedList(attachments, Attachment.CREATOR);
		metadata = in.readBundle();
		flags = in.readInt();
		subject = in.readString();
		extras = in.readBundle();
		contentType = in.readString(); 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(body, 0);
		dest.writeTypedList(attachments);
		dest.writeBundle(metadata);
		// The flags parameter shadows this field, so the explicit this selects the stored value.
		dest.writeInt(this.flags);
		dest.writeString(subject);
		dest.writeBundle(extras);
		dest.writeString(contentType);
	}
public static final Parcelable.Creator CREATOR = new AndroidEnvelopeContentCreator();
}
