/*
 * Pairs a built-in folder and an account with a message count, for a navigation entry. Its id is
 * the folder's code and its title is the folder's label, so setFolder must run before getId or
 * getTitle, and setId stores nothing.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderMetrics implements IdData, NavigationElement {

    private Folder folder;
    private Account account;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public FolderMetrics() {
    }

    @Override
    public void setId(long id) {
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    public long getId() {
        return folder.getCode();
    }

    public Folder getFolder() {
        return folder;
    }

    public Account getAccount() {
        return account;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return folder.getLabel();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes out as a Serializable and the account as a nested parcelable. The Parcel
        // constructor reads folder, account and count back in this same order.
        dest.writeSerializable(folder);
        dest.writeParcelable(account, 0);
        dest.writeInt(count);
    }

    public FolderMetrics(Parcel in) {
        folder = (Folder)in.readSerializable();
        account = in.readParcelable(Account.class.getClassLoader());
        count = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new FolderMetricsCreator();
}
