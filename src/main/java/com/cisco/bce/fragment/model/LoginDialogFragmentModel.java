/*
 * Parcelable holder for the login dialog's state: the accounts and whether the login should be
 * remembered. writeToParcel writes the account array and then the flag as an int, and the Parcel
 * constructor reads them back in the same order. That order is the format, so both sides must
 * change together.
 */
package com.cisco.bce.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;

public class LoginDialogFragmentModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LoginDialogFragmentModelCreator();

    private Account[] accounts;
    private boolean rememberLogin;

    public LoginDialogFragmentModel() {
    }

    public LoginDialogFragmentModel(Parcel parcel) {
        // The parcel returns a Parcelable[], which cannot be cast to Account[] directly
        Parcelable[] parcelables = parcel.readParcelableArray(Account.class.getClassLoader());
        // If accounts was null when written, the array reads back as null and accounts stays null
        // here.
        if (parcelables != null) {
            this.accounts = new Account[parcelables.length];
            // Every element must actually be an Account, or the copy throws ArrayStoreException.
            System.arraycopy(parcelables, 0, this.accounts, 0, parcelables.length);
        }
        // Any stored value other than 1 reads as false.
        this.rememberLogin = parcel.readInt() == 1;
    }

    public void setRememberLogin(boolean value) {
        this.rememberLogin = value;
    }

    public void setAccounts(Account[] value) {
        this.accounts = value;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public boolean isRememberLogin() {
        return rememberLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(accounts, 0);
        dest.writeInt(rememberLogin ? 1 : 0);
    }
}
