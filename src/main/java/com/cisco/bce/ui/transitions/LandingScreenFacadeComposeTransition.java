/*
 * Carries an account and folder as a Parcelable. When dispatched to a main screen facade, it
 * forwards them in a bundle to the draft transition, which opens an empty message.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.ui.facades.MainScreenFacade;

/**
 * Transition toward compose carrying account and folder; both are written and read in the same
 * order. It hands them on to the draft transition, whose login leads to compose.
 */
public class LandingScreenFacadeComposeTransition extends BaseTransition {
	private Account account;
	private Folder folder;

	/**
	 * Android uses this creator to rebuild instances from a parcel, so reads must keep
	 * writeToParcel's field order.
	 */
	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeComposeTransitionCreator();

	public LandingScreenFacadeComposeTransition() {}

	public LandingScreenFacadeComposeTransition(Account account, Folder folder) {
		this.account = account;
		this.folder = folder;
	}

	public LandingScreenFacadeComposeTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
	}

	public void applyTo(MainScreenFacade facade) {
		Bundle parameters = new Bundle();
		// The draft transition reads only the account and folder objects, not the ids. A null
		// account or folder throws NullPointerException here.
		parameters.putLong("accountId", account.getId());
		parameters.putLong("folderId", folder.getCode());
		parameters.putParcelable(Account.class.getName(), account);
		parameters.putSerializable(Folder.class.getName(), folder);
		LandingScreenFacadeDraftTransition.fromBundle(parameters).applyTo(facade);
	}

	@Override
	public void dispatch(Object ui) {
		// The cast throws ClassCastException if any object other than a MainScreenFacade is
		// dispatched.
		MainScreenFacade facade = (MainScreenFacade) ui;
		applyTo(facade);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
	}
}
