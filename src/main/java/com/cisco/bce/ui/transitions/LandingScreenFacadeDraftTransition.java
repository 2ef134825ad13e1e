/*
 * Shows a message for an account and folder on the main screen facade, and can be parcelled to
 * carry that state between screens. The parcel constructor restores all three fields in the order
 * writeToParcel writes them.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeDraftTransition extends BaseTransition {
	private Account account;
	private Folder folder;
	private Message message;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeDraftTransitionCreator();

	public LandingScreenFacadeDraftTransition() {}

	public LandingScreenFacadeDraftTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
		// The message is read last, matching its position in writeToParcel.
		this.message = parcel.readParcelable(Message.class.getClassLoader());
	}

	/** A new message: the bundle's account and folder, and an empty message. */
	public static LandingScreenFacadeDraftTransition fromBundle(Bundle parameters) {
		LandingScreenFacadeDraftTransition transition = new LandingScreenFacadeDraftTransition();
		// The keys are class names, matching the bundle built by the compose transition. A missing
		// entry leaves its field null.
		transition.account = parameters.getParcelable(Account.class.getName());
		transition.folder = (Folder) parameters.getSerializable(Folder.class.getName());
		// The message is always new here, so any message in the bundle is ignored.
		transition.message = new Message();
		return transition;
	}

	public void applyTo(MainScreenFacade facade) {
		facade.showMessage(account, folder, message);
	}

	@Override
	public void dispatch(Object o) {
		MainScreenFacade facade = (MainScreenFacade) o;
		applyTo(facade);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Account and folder come first, in the same order as the other landing transitions.
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
		parcel.writeParcelable(message, 0);
	}
}
