/*
 * A navigation step that takes the content screen to its progress view for an account and a
 * folder. fromBundle resolves the account from the database by id and the folder from its code.
 * applyTo passes both on, as ids and as objects. The Parcel constructor and writeToParcel carry
 * account, then folder, in that order.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.ui.facades.ContentScreenFacade;

public class ManageScreenFacadeMessageListTransition extends BaseTransition {

    public static final Parcelable.Creator<ManageScreenFacadeMessageListTransition> CREATOR = new ManageScreenFacadeMessageListTransitionCreator();

    private Account account;
    private Folder folder;

    public ManageScreenFacadeMessageListTransition() {

    }

    public ManageScreenFacadeMessageListTransition(Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder) source.readSerializable();
    }

    /**
     * Args must not be null; the preference transitions, by contrast, accept null. An id or folder
     * code of 0, or a missing key, leaves that field unset.
     */
    public static ManageScreenFacadeMessageListTransition fromBundle(Bundle args) {

        ManageScreenFacadeMessageListTransition transition = new ManageScreenFacadeMessageListTransition();
        long accountId = args.getLong("accountId");
        if(accountId != 0) {
            Account account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
            transition.setAccount(account);
        }
        long folderCode = args.getLong("folderId");
        if(folderCode != 0) {
            Folder folder = Folder.fromCode(folderCode);
            transition.setFolder(folder);
        }

        return transition;
    }

    // region Public methods

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    // endregion
    // region Override methods

    public void applyTo(ContentScreenFacade facade) {
        Bundle args = new Bundle();
        // Account and folder must both be set here, since both are dereferenced without a null
        // check. The folder is sent both as its code and as a Serializable under its class name.
        args.putLong("accountId", this.account.getId());
        args.putLong("folderId", this.folder.getCode());
        args.putParcelable(Account.class.getName(), this.account);
        args.putSerializable(Folder.class.getName(), this.folder);
        facade.showProgress(args);
    }

    @Override
    public void dispatch(Object target) {
        // Casts to ContentScreenFacade; any other target type throws ClassCastException.
        this.applyTo((ContentScreenFacade) target);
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
        out.writeParcelable(this.account, 0);
        out.writeSerializable(this.folder);
    }

    // endregion
}
