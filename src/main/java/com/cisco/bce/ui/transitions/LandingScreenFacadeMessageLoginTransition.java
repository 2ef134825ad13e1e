/*
 * Opens an account view for a message on the main screen facade, carrying the account, folder,
 * message and envelope cover. fromBundle resolves the account from the bundle object or the
 * database, fills its user name and config path from the message, and resolves the folder. applyTo
 * packs all four into a bundle for showAccount. The parcel form keeps the four fields in a fixed
 * order.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeMessageLoginTransition extends BaseTransition {
	private Account account;
	private Folder folder;
	private Message message;
	private AndroidEnvelopeCover cover;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeMessageLoginTransitionCreator();

	public LandingScreenFacadeMessageLoginTransition() {}

	public LandingScreenFacadeMessageLoginTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
		this.message = parcel.readParcelable(Message.class.getClassLoader());
		this.cover = parcel.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
	}

	public static LandingScreenFacadeMessageLoginTransition fromBundle(Bundle parameters) {
		LandingScreenFacadeMessageLoginTransition transition = new LandingScreenFacadeMessageLoginTransition();

		// The bundle must hold a message, because the code below dereferences it without a null
		// check.
		Message message = parameters.getParcelable(Message.class.getName());
		transition.setMessage(message);

		// An account object in the bundle wins; otherwise it is loaded by id, and with no id or no
		// stored account an empty Account is made.
		Account account = parameters.getParcelable(Account.class.getName());
		if (account == null) {
			long accountId = parameters.getLong("accountId");
			if (accountId != 0) {
				account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
			}
			if (account == null) {
				// This ensures a non-null account, so the credential steps below can always write
				// to it.
				account = new Account();
			}
		}

		// Credentials come from the linked secure account if there is one, else from the message itself
		if (message.getModifiedTime() != 0) {
			// The modified time is used as the secure account key; with no matching record the
			// credentials are left unset.
			SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao().findById(message.getModifiedTime());
			// Because of the else-if, a nonzero modified time with no stored record sets nothing,
			// and the summary is then ignored.
			if (secureAccount != null) {
				account.setUserName(secureAccount.getServer());
				account.setConfigPath(secureAccount.getConfigPath());
			}
		} else if (message.getSummary() != null && !message.getSummary().isEmpty()) {
			// This runs only when the modified time is 0. For example, with time 0 and a non-empty
			// summary, both the user name and the config path are set from the summary. With an
			// empty or null summary, the account keeps its credentials as found.
			account.setUserName(message.getSummary());
			// The config path is derived from the account label and the message summary.
			account.setConfigPath(MailAccountUtils.getUriKey(account.getLabel(), message.getSummary()));
		}

		transition.setAccount(account);

		Folder folder = (Folder) parameters.getSerializable(Folder.class.getName());
		// Unlike the account, a missing folder gets no default. With neither a Folder object nor a
		// nonzero code, it stays null.
		if (folder == null) {
			long folderId = parameters.getLong("folderId");
			if (folderId != 0) {
				folder = Folder.fromCode(folderId);
				transition.setFolder(folder);
			}
		} else {
			transition.setFolder(folder);
		}

		// The cover is optional and stays null if the bundle lacks it.
		AndroidEnvelopeCover cover = parameters.getParcelable(AndroidEnvelopeCover.class.getName());
		transition.setCover(cover);

		return transition;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void setCover(AndroidEnvelopeCover cover) {
		this.cover = cover;
	}

	public void applyTo(MainScreenFacade facade) {
		Bundle parameters = new Bundle();
		// fromBundle always sets the account, but it can leave the folder null, and then getCode
		// throws NullPointerException here.
		parameters.putLong("accountId", account.getId());
		parameters.putLong("folderId", folder.getCode());
		parameters.putParcelable(Account.class.getName(), account);
		parameters.putSerializable(Folder.class.getName(), folder);
		parameters.putParcelable(Message.class.getName(), message);
		parameters.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
		facade.showAccount(parameters);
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
		// The write order must match the parcel constructor: account, folder, message, cover.
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
		parcel.writeParcelable(message, 0);
		parcel.writeParcelable(cover, 0);
	}
}
