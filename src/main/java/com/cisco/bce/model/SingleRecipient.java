/*
 * Models one recipient as a display name and an address, with an email validator for checking the
 * formatted form. Equality and hashing depend only on the address, compared trimmed and
 * case-insensitively, so recipients with different names but the same address match. toString
 * builds the quoted name-and-address form that isValid passes to the validator. The parcel form
 * keeps only the name and the address, and the validator is recreated on read.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cisco.bce.widget.validator.EmailValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Representation of details needed to populate the to field.
 */
public class SingleRecipient implements Recipient {
	private CharSequence displayName;
	private CharSequence address;
	private EmailValidator validator;

	@Override
	public CharSequence getName() {
		return displayName;
	}

	@Override
	public CharSequence getAddress() {
		return address;
	}

	@Override
	public CharSequence getDisplayText() {
		// Prefers a non-empty display name, then a non-empty address; only when both are empty
		// does it build the quoted form.
		return !TextUtils.isEmpty(displayName)?displayName.toString():!TextUtils.isEmpty(address)?address.toString():"\"" + displayName + "\" <" + address + ">";
	}

	@Override
	public boolean isValid() {
		// Validates the toString form, so a recipient with a distinct name is checked as "Name"
		// <address> and one without a name as its bare address.
		return validator.isValid(this.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	

	public SingleRecipient(Parcel in) {
		displayName = in.readString();
		address = in.readString();
		validator = new EmailValidator();
	}

	public SingleRecipient(CharSequence name, CharSequence address) {
		this.displayName = name;
		this.address = address;
		validator = new EmailValidator();
	}

	/**
	 * address must be non-null. Locale.US keeps lowercasing independent of the device locale; for
	 * example " AbC " becomes "abc".
	 */
	public String getNormalizedAddress() {
		return this.address.toString().trim().toLowerCase(Locale.US);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SingleRecipient)) {
			return false;
		}
		SingleRecipient s = (SingleRecipient) obj;
		// When the other recipient's address is empty or null, the two match only if
		// TextUtils.equals finds the raw values equal. Otherwise both addresses are trimmed and
		// compared ignoring case, so " AbC" equals "abc ".
		return (TextUtils.isEmpty(s.getAddress())) ? TextUtils.equals(s.getAddress(), this.address) : (s.getAddress().toString().trim().equalsIgnoreCase(this.address.toString().trim()));
	}

	/**
	 * Hashes the trimmed, lower-cased address, so addresses equal only by case or spacing hash alike.
	 */
	@Override
	public int hashCode() {
		return (address == null) ? 0 : getNormalizedAddress().hashCode();
	}

	@Override
	public String toString() {
		// Uses the quoted form only when a name exists and differs from the address; otherwise it
		// returns the bare address, which must then be non-null.
		return (!TextUtils.isEmpty(displayName) && !TextUtils.equals(displayName,address)) ? ("\"" + displayName + "\" <" + address + ">") : address.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CharSequence values are flattened to Strings, and a null stays null, so the reader gets
		// null back.
		dest.writeString((displayName != null) ? displayName.toString()
				: null);
		dest.writeString((address != null) ? address.toString() : null);
	}

	public static final Parcelable.Creator CREATOR = new SingleRecipientCreator();

	/**
	 * Each address becomes a recipient with a null display name, so its toString is the bare
	 * address; an empty array gives an empty list.
	 */
	public static List fromAddresses(String [] addresses) {
		List recipients = new ArrayList();
		for(String address:addresses){
			recipients.add(new SingleRecipient(null,address));
		}

		return recipients;
	}
}
