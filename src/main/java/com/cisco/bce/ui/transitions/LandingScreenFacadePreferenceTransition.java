/*
 * Carries an account and a folder to the main screen as a parcelable navigation step that, when
 * dispatched, asks the facade to show a folder. fromBundle rebuilds it from ids in a Bundle and
 * looks the account up in the database. The Parcel constructor and writeToParcel move the same two
 * fields in one fixed order. dispatch casts its target to MainScreenFacade and forwards it to
 * applyTo.
 */
package com.cisco.bce.ui.transitions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadePreferenceTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenFacadePreferenceTransition> CREATOR = new LandingScreenFacadePreferenceTransitionCreator();

    private Account account;
    private Folder folder;

    public LandingScreenFacadePreferenceTransition() {

    }

    /**
     * Reads account, then folder, the same order writeToParcel writes them; changing one side
     * alone would misread the Parcel.
     */
    public LandingScreenFacadePreferenceTransition(Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder) source.readSerializable();
    }

    /**
     * A null Bundle yields a transition with no account and no folder. An "accountId" or
     * "folderId" of 0 counts as absent, and getLong also returns 0 for a missing key. Otherwise
     * the account is whatever the database lookup returns, and the folder comes from
     * Folder.fromCode.
     */
    public static LandingScreenFacadePreferenceTransition fromBundle(Bundle args) {

        LandingScreenFacadePreferenceTransition transition = new LandingScreenFacadePreferenceTransition();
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

    public void applyTo(MainScreenFacade facade) {
        // Without an account the facade receives a null Bundle. The folder is stored and parcelled
        // but never passed on.
        Bundle args = null;
        if(this.account != null) {
            args = new Bundle();
            args.putLong("accountId", this.account.getId());
            args.putParcelable(Account.class.getName(), this.account);
        }

        facade.showFolder(args);
    }

    @Override
    public void dispatch(Object target) {
        this.applyTo((MainScreenFacade) target);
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
