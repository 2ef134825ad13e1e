/*
 * Carries what the login screen needs to open a decrypted message: account, folder, message,
 * envelope cover and content, request and auth. fromBundle fills it from a Bundle keyed mostly by
 * class names. applyTo packs the same fields into a new Bundle for the facade's content fragment.
 * The Parcel constructor and writeToParcel move them in one fixed order, and dispatch casts its
 * target to LoginScreenFacade before calling applyTo.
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
import com.cisco.bce.ui.facades.LoginScreenFacade;

public class LandingScreenLoginFacadeMessageDecryptedTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenLoginFacadeMessageDecryptedTransition> CREATOR = new
            LandingScreenLoginFacadeMessageDecryptedTransitionCreator();

    private Account account;
    private Folder folder;
    private Message message;
    private AndroidEnvelopeContent envelopeContent;
    private AndroidEnvelopeCover envelopeCover;
    private Request request;
    private Auth auth;

    public LandingScreenLoginFacadeMessageDecryptedTransition() {

    }

    /**
     * The order here (account, folder, message, cover, content, request, auth) must match
     * writeToParcel exactly. The folder is read as a Serializable and cast; each other field is
     * read as a Parcelable with its own class's loader.
     */
    public LandingScreenLoginFacadeMessageDecryptedTransition(Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder) source.readSerializable();
        this.message = source.readParcelable(Message.class.getClassLoader());
        this.envelopeCover = source.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.envelopeContent = source.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        this.request = source.readParcelable(Request.class.getClassLoader());
        this.auth = source.readParcelable(Auth.class.getClassLoader());
    }

    /**
     * Args must not be null, since it is read without a check. The account is taken from the
     * Bundle as it is, not reloaded from the database, and "accountId" is ignored. A "folderId" of
     * 0 or a missing key leaves the folder null, and any parcelable whose class-name key is absent
     * comes back null.
     */
    public static LandingScreenLoginFacadeMessageDecryptedTransition fromBundle(Bundle args){

        LandingScreenLoginFacadeMessageDecryptedTransition transition = new LandingScreenLoginFacadeMessageDecryptedTransition();
        Account account = args.getParcelable(Account.class.getName());
        transition.setAccount(account);
        long folderCode = args.getLong("folderId");
        if(folderCode != 0) {
            Folder folder = Folder.fromCode(folderCode);
            transition.setFolder(folder);
        }
        Message message =  args.getParcelable(Message.class.getName());
        transition.setMessage(message);
        AndroidEnvelopeCover selOutboundEnvelopeCover = args.getParcelable(AndroidEnvelopeCover.class.getName());
        transition.setEnvelopeCover(selOutboundEnvelopeCover);
        AndroidEnvelopeContent selOutgoingEnvelope = args.getParcelable(AndroidEnvelopeContent.class.getName());
        transition.setEnvelopeContent(selOutgoingEnvelope);
        Request request = args.getParcelable(Request.class.getName());
        transition.setRequest(request);
        Auth auth = args.getParcelable(Auth.class.getName());
        transition.setAuth(auth);

        return transition;
    }

    // region Public methods

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setEnvelopeContent(AndroidEnvelopeContent envelopeContent) {
        this.envelopeContent = envelopeContent;
    }

    public void setEnvelopeCover(AndroidEnvelopeCover envelopeCover) {
        this.envelopeCover = envelopeCover;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    // endregion
    // region Override methods

    public void applyTo(LoginScreenFacade facade) {

        Bundle args = new Bundle();
        // A null account or folder is written as id 0, which fromBundle reads as absent. The
        // folder goes in twice, as its code under "folderId" and as a Serializable under its class
        // name. For example, a folder with code 3 gives "folderId" = 3, which fromBundle turns
        // back into a folder with Folder.fromCode(3).
        args.putLong("accountId", this.account != null ? this.account.getId() : 0);
        args.putLong("folderId", this.folder != null ? this.folder.getCode() : 0);
        args.putParcelable(Account.class.getName(), this.account);
        args.putSerializable(Folder.class.getName(), this.folder);
        args.putParcelable(Message.class.getName(), this.message);
        args.putParcelable(AndroidEnvelopeCover.class.getName(), this.envelopeCover);
        args.putParcelable(AndroidEnvelopeContent.class.getName(), this.envelopeContent);
        args.putParcelable(Request.class.getName(), this.request);
        args.putParcelable(Auth.class.getName(), this.auth);
        facade.showContentFragment(args);
    }

    @Override
    public void dispatch(Object target) {
        this.applyTo((LoginScreenFacade) target);
    }

    // endregion
    // region Parcelable implementation

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor's order; a new field needs a write here and a read at
        // the same position there.
        out.writeParcelable(this.account, 0);
        out.writeSerializable(this.folder);
        out.writeParcelable(this.message, 0);
        out.writeParcelable(this.envelopeCover, 0);
        out.writeParcelable(this.envelopeContent, 0);
        out.writeParcelable(this.request, 0);
        out.writeParcelable(this.auth, 0);
    }

    // endregion
}
