/*
 * Carries a decrypted message to the facade's settings screen, together with its envelope cover,
 * content, request, auth, account and folder. fromBundle reads each object from a bundle keyed by
 * class name. applyTo writes them back under the same keys for showSettings. The parcel form keeps
 * all seven fields in one fixed order. Unlike applyTo in the other landing transitions that use
 * account and folder, a missing account or folder does not make applyTo throw.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeMessageDecryptedTransition extends BaseTransition {
	private Account account;
	private Folder folder;
	private Message message;
	private AndroidEnvelopeContent content;
	private AndroidEnvelopeCover cover;
	private Request request;
	private Auth auth;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeMessageDecryptedTransitionCreator();

	public LandingScreenFacadeMessageDecryptedTransition() {}

	public LandingScreenFacadeMessageDecryptedTransition(Parcel parcel) {
		this.account = parcel.readParcelable(Account.class.getClassLoader());
		this.folder = (Folder) parcel.readSerializable();
		this.message = parcel.readParcelable(Message.class.getClassLoader());
		// Cover is read before content, matching writeToParcel. Swapping either side alone would
		// restore each field from the other's data and break unparcelling.
		this.cover = parcel.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
		this.content = parcel.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
		this.request = parcel.readParcelable(Request.class.getClassLoader());
		this.auth = parcel.readParcelable(Auth.class.getClassLoader());
	}

	public static LandingScreenFacadeMessageDecryptedTransition fromBundle(Bundle parameters) {
		LandingScreenFacadeMessageDecryptedTransition transition = new LandingScreenFacadeMessageDecryptedTransition();

		// The account is taken directly from the bundle object, not looked up by id as the manage
		// and message list transitions do. If it is absent, the field stays null.
		Account account = parameters.getParcelable(Account.class.getName());
		transition.setAccount(account);

		// The folder is rebuilt only from its code, so a Folder object in the bundle is ignored. A
		// code of 0 or a missing key leaves the folder null.
		long folderId = parameters.getLong("folderId");
		if (folderId != 0) {
			Folder folder = Folder.fromCode(folderId);
			transition.setFolder(folder);
		}

		// Message, cover, content, request and auth are each read under their class name and stay
		// null if absent.
		Message message = parameters.getParcelable(Message.class.getName());
		transition.setMessage(message);

		AndroidEnvelopeCover cover = parameters.getParcelable(AndroidEnvelopeCover.class.getName());
		transition.setCover(cover);

		AndroidEnvelopeContent content = parameters.getParcelable(AndroidEnvelopeContent.class.getName());
		transition.setContent(content);

		Request request = parameters.getParcelable(Request.class.getName());
		transition.setRequest(request);

		Auth auth = parameters.getParcelable(Auth.class.getName());
		transition.setAuth(auth);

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

	public void setContent(AndroidEnvelopeContent content) {
		this.content = content;
	}

	public void setCover(AndroidEnvelopeCover cover) {
		this.cover = cover;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void applyTo(MainScreenFacade facade) {
		Bundle parameters = new Bundle();
		// A null account or folder becomes id or code 0. For example, a transition without a
		// folder writes folderId 0, and fromBundle skips a 0 code, so reading this bundle back
		// keeps the folder null.
		parameters.putLong("accountId", account != null ? account.getId() : 0L);
		parameters.putLong("folderId", folder != null ? folder.getCode() : 0L);
		// Null objects are still put under their keys, so the receiver sees them as absent.
		parameters.putParcelable(Account.class.getName(), account);
		parameters.putSerializable(Folder.class.getName(), folder);
		parameters.putParcelable(Message.class.getName(), message);
		parameters.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
		parameters.putParcelable(AndroidEnvelopeContent.class.getName(), content);
		parameters.putParcelable(Request.class.getName(), request);
		parameters.putParcelable(Auth.class.getName(), auth);
		facade.showSettings(parameters);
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
		// The order must match the parcel constructor: account, folder, message, cover, content,
		// request, auth.
		parcel.writeParcelable(account, 0);
		parcel.writeSerializable(folder);
		parcel.writeParcelable(message, 0);
		parcel.writeParcelable(cover, 0);
		parcel.writeParcelable(content, 0);
		parcel.writeParcelable(request, 0);
		parcel.writeParcelable(auth, 0);
	}
}
