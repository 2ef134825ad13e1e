/*
 * Opens the content view for an account and folder on the main screen facade. fromBundle resolves
 * the account by id from the database and the folder by its code. applyTo packs both back into a
 * bundle, by id and as objects, for showContent. Parcelling keeps the two objects in a fixed
 * order.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeManageTransition extends BaseTransition {
	private Account account;
	private Folder folder;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeManageTransitionCreator();

	public LandingScreenFacadeManageTransition() {}

	public LandingScreenFacadeManageTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
	}

	public static LandingScreenFacadeManageTransition fromBundle(Bundle parameters) {
		LandingScreenFacadeManageTransition transition = new LandingScreenFacadeManageTransition();

		long accountId = parameters.getLong("accountId");
		// An id of 0, which is also what getLong returns for a missing key, skips the lookup and
		// leaves the account null.
		if (accountId != 0) {
			Account account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
			transition.setAccount(account);
		}

		long folderId = parameters.getLong("folderId");
		// A folder code of 0 or a missing key leaves the folder null, the same way as the account.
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
		// Precondition: account and folder are both set. If fromBundle left either null, these
		// calls throw NullPointerException.
		parameters.putLong("accountId", account.getId());
		parameters.putLong("folderId", folder.getCode());
		parameters.putParcelable(Account.class.getName(), account);
		parameters.putSerializable(Folder.class.getName(), folder);
		facade.showContent(parameters);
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
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match the parcel constructor: account, then folder.
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
	}
}
