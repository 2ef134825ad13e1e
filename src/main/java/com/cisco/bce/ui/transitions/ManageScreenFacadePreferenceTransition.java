/*
 * A navigation step that sends the content screen to its decrypted view with an optional account.
 * fromBundle resolves the account and folder by id from a Bundle that may be null. applyTo passes
 * on only the account. The Parcel constructor and writeToParcel move account, then folder, in a
 * fixed order, and dispatch casts its target to ContentScreenFacade.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.ui.facades.ContentScreenFacade;

public class ManageScreenFacadePreferenceTransition extends BaseTransition {

    public static final Parcelable.Creator<ManageScreenFacadePreferenceTransition> CREATOR = new ManageScreenFacadePreferenceTransitionCreator();

    private Account account;
    private Folder folder;

    public ManageScreenFacadePreferenceTransition() {

    }

    /**
     * Reads in the same order writeToParcel writes: account, then folder.
     */
    public ManageScreenFacadePreferenceTransition(Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder) source.readSerializable();
    }

    /**
     * A null Bundle gives an empty transition. Ids of 0, which getLong also returns for missing
     * keys, are skipped. Otherwise the account is whatever the database lookup returns, and the
     * folder comes from Folder.fromCode.
     */
    public static ManageScreenFacadePreferenceTransition fromBundle(Bundle args) {

        ManageScreenFacadePreferenceTransition transition = new ManageScreenFacadePreferenceTransition();
        if(args != null) {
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

        // With no account set, the facade receives null instead of a Bundle. The folder is stored
        // and parcelled but never handed to the facade.
        Bundle args = null;
        if(this.account != null) {
            args = new Bundle();
            args.putLong("accountId", this.account.getId());
            args.putParcelable(Account.class.getName(), this.account);
        }

        facade.showDecrypted(args);
    }

    @Override
    public void dispatch(Object target) {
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
