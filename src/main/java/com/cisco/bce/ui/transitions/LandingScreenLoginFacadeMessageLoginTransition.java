/*
 * Builds the step that takes the login screen to its password screen for a message, carrying
 * account, folder, message, envelope cover, request and auth. fromBundle may replace the bundled
 * account with a database copy and fill its user name and config path from a stored SecureAccount
 * or from the message summary. applyTo packs the fields into a Bundle for showPasswordFragment.
 * The Parcel constructor and writeToParcel share one field order, and dispatch casts its target to
 * LoginScreenFacade.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.facades.LoginScreenFacade;

public class LandingScreenLoginFacadeMessageLoginTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenLoginFacadeMessageLoginTransition> CREATOR = new
            LandingScreenLoginFacadeMessageLoginTransitionCreator();

    private Account account;
    private Folder folder;
    private Message message;
    private AndroidEnvelopeCover envelopeCover;
    private Request request;
    private Auth auth;

    public LandingScreenLoginFacadeMessageLoginTransition() {

    }

    /**
     * Same order as writeToParcel: account, folder, message, cover, request, auth. Unlike the
     * decrypted transition, there is no envelope content.
     */
    public LandingScreenLoginFacadeMessageLoginTransition(Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder) source.readSerializable();
        this.message = source.readParcelable(Message.class.getClassLoader());
        this.envelopeCover = source.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.request = source.readParcelable(Request.class.getClassLoader());
        this.auth = source.readParcelable(Auth.class.getClassLoader());
    }

    /**
     * The bundle must not be null. A non-zero "accountId" replaces the bundled account with the
     * database copy, or an empty Account if none is stored, and that account then gets credentials
     * derived from the message. In that case the message must be non-null.
     */
    public static LandingScreenLoginFacadeMessageLoginTransition fromBundle(Bundle args){

        LandingScreenLoginFacadeMessageLoginTransition transition = new LandingScreenLoginFacadeMessageLoginTransition();

        // The message is read first because the account fix-up below uses its modified time and
        // summary.
        Message message = args.getParcelable(Message.class.getName());
        transition.setMessage(message);
        Account account = args.getParcelable(Account.class.getName());
        long accountId = args.getLong("accountId");
        // With an "accountId" of 0 or a missing key, the bundled account is used unchanged and the
        // message is not consulted.
        if(accountId != 0) {
            account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
            if (account == null) {
                // When the lookup returns null, a new Account stands in so the credential setters
                // below always have an object to write to.
                account = new Account();
            }
            // A non-zero modified time serves as the id for the contact DAO lookup. A zero time
            // with a null or empty summary leaves the account as loaded.
            if (message.getModifiedTime() != 0) {
                // the message refers to stored secure account credentials
                SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao().findById(message.getModifiedTime());
                // If no SecureAccount matches, the account keeps its loaded values. Otherwise the
                // SecureAccount's server becomes the user name.
                if (secureAccount != null) {
                    account.setUserName(secureAccount.getServer());
                    account.setConfigPath(secureAccount.getConfigPath());
                }
            } else if (message.getSummary() != null && message.getSummary().isEmpty() == false) {
                // otherwise take the user name from the message summary
                account.setUserName(message.getSummary());
                // The config path is set to a key derived from the account label and the summary.
                String uriKey = MailAccountUtils.getUriKey(account.getLabel(), message.getSummary());
                account.setConfigPath(uriKey);
            }
        }
        // Set after the fix-up, so the transition holds the adjusted account. It is null when no
        // account was bundled and the id was 0.
        transition.setAccount(account);

        // A folder code of 0 or a missing key leaves the folder unset.
        long folderCode = args.getLong("folderId");
        if(folderCode != 0) {
            Folder folder = Folder.fromCode(folderCode);
            transition.setFolder(folder);
        }
        AndroidEnvelopeCover selOutboundEnvelopeCover = args.getParcelable(AndroidEnvelopeCover.class.getName());
        transition.setEnvelopeCover(selOutboundEnvelopeCover);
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

        // A null account or folder becomes id 0, which fromBundle treats as absent. The keys match
        // what fromBundle reads, so the facade's Bundle can be turned back into a transition. A
        // non-zero "accountId", however, makes fromBundle reload and adjust the account again.
        Bundle args = new Bundle();
        args.putLong("accountId", this.account != null ? this.account.getId() : 0);
        args.putLong("folderId", this.folder != null ? this.folder.getCode() : 0);
        args.putParcelable(Account.class.getName(), this.account);
        args.putSerializable(Folder.class.getName(), this.folder);
        args.putParcelable(Message.class.getName(), this.message);
        args.putParcelable(AndroidEnvelopeCover.class.getName(), this.envelopeCover);
        args.putParcelable(Request.class.getName(), this.request);
        args.putParcelable(Auth.class.getName(), this.auth);
        facade.showPasswordFragment(args);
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
        // Must mirror the Parcel constructor's order; a new field needs a read at the same
        // position there.
        out.writeParcelable(this.account, 0);
        out.writeSerializable(this.folder);
        out.writeParcelable(this.message, 0);
        out.writeParcelable(this.envelopeCover, 0);
        out.writeParcelable(this.request, 0);
        out.writeParcelable(this.auth, 0);
    }

    // endregion
}
