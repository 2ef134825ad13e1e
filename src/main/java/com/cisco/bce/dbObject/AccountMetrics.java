/*
 * Pairs an account with its unread, deleted and total message counts, for display as a navigation
 * entry. Its id and title both come from the wrapped account, so setAccount must run before getId
 * or getTitle, and setId stores nothing.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountMetrics implements IdData, NavigationElement {

    private Account account;
    private int unreadCount;
    private int deletedCount;
    private int totalCount;

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void setId(long id) {
    }

    public Account getAccount() {
        return account;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public AccountMetrics() {
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public long getId() {
        return account.getId();
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return account.getLabel();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The account is nested as its own parcelable, followed by the three counts. The Parcel
        // constructor reads them back in this order, using Account's class loader to recreate the
        // nested account.
        dest.writeParcelable(account, 0);
        dest.writeInt(unreadCount);
        dest.writeInt(deletedCount);
        dest.writeInt(totalCount);
    }

    public AccountMetrics(Parcel in) {
        account = in.readParcelable(Account.class.getClassLoader());
        unreadCount = in.readInt();
        deletedCount = in.readInt();
        totalCount = in.readInt();
    }

    /**
     * The raw Creator that rebuilds AccountMetrics objects from parcels.
     */
    public static final Parcelable.Creator CREATOR = new AccountMetricsCreator();
}
