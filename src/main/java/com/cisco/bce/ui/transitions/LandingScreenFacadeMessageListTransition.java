/*
 * Opens the password screen for an account and folder on the main screen facade. fromBundle looks
 * up the account by id in the database and maps the folder from its code. applyTo hands both back
 * in a bundle, by id and as objects, to showPasswordScreen. The parcel form writes and reads the
 * two objects in the same order.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeMessageListTransition extends BaseTransition {
	private Account account;
	private Folder folder;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeMessageListTransitionCreator();

	public LandingScreenFacadeMessageListTransition() {}

	public LandingScreenFacadeMessageListTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
	}

	public static LandingScreenFacadeMessageListTransition fromBundle(Bundle parameters) {
		LandingScreenFacadeMessageListTransition transition = new LandingScreenFacadeMessageListTransition();

		long accountId = parameters.getLong("accountId");
		// A zero or missing id skips the database lookup and leaves the account null.
		if (accountId != 0) {
			Account account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
			transition.setAccount(account);
		}

		long folderId = parameters.getLong("folderId");
		// A zero or missing folder code leaves the folder null. No default is chosen.
		if (folderId != 0) {
			Folder folder = Folder.fromCode(folderId);
			transition.setFolder(folder);
		}

		return transition;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public void applyTo(MainScreenFacade facade) {
		Bundle parameters = new Bundle();
		// Precondition: account and folder are both set. A null left by fromBundle makes these
		// calls throw NullPointerException.
		parameters.putLong("accountId", account.getId());
		parameters.putLong("folderId", folder.getCode());
		parameters.putParcelable(Account.class.getName(), account);
		parameters.putSerializable(Folder.class.getName(), folder);
		facade.showPasswordScreen(parameters);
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
		// The write order must match the parcel constructor: account, then folder.
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
	}
}
