/*
 * Carries a Bundle across parcel boundaries as a Parcelable. The parcel holds only the bundle:
 * writeToParcel writes it and the Parcel constructor reads it back. The accessors read fixed keys:
 * "ResponseMillis" gives 0 when absent, "ResponseReason" gives null, and "isLock" gives false.
 */
package com.cisco.bce.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a {@link Bundle}.
 * 
 *
 */
public class ManageWrapper implements Parcelable {
	private Bundle bundle;

	/**
	 * Constructor to wrap the callback data.
	 * 
	 * @param bundle
	 *            The {@link Bundle} of callback data.
	 */
	public ManageWrapper(Bundle bundle) {
		// The bundle is kept by reference, so later changes to it show through the accessors.
		this.bundle = bundle;
	}

	/**
	 * Constructor which restores the wrapper from a parcel.
	 * 
	 * @param source
	 *            A parcel to de-serialize in order to create the object.
	 */
	public ManageWrapper(Parcel source) {

		bundle = source.readBundle();
	}

	public Bundle getBundle() {

		return bundle;

	}

	/**
	 * Get response millis.
	 * 
	 * @return milliseconds.
	 */
	public long getResponseMillis() {
		return bundle.getLong("ResponseMillis");
	}

	/**
	 * Get response Reason.
	 * 
	 * @return Status reason.
	 */
	public String getResponseReason() {
		return bundle.getString("ResponseReason");
	}

	/**
	 * See {@link Parcelable}.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * See {@link Parcelable}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The bundle is the only field, matching the single readBundle in the Parcel constructor.
		dest.writeBundle(bundle);
	}

	/**
	 * A creator object to implement {@link Parcelable}.
	 */
	public static final Creator CREATOR = new ManageWrapperCreator();

	public boolean isLocked() {
		return bundle.getBoolean("isLock");
	}
}
