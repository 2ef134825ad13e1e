/*
 * Holds one account's id, email address, label, user name, config path, display name and flag
 * bits, and carries them across Android parcels. Every constructor except the no-argument one
 * copies the display name into the label. getTitle shows the label while toString shows the
 * display name, so a later setLabel makes the two differ. AccountCreator rebuilds instances
 * through the Parcel constructor, which must read the seven fields in the order writeToParcel
 * writes them.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements IdData, NavigationElement {

    private long accountId;
    private String emailAddress;
    private String label;
    private String userName;
    private String configPath;
    private String displayName;
    private long flags;

    public Account() {
    }

    /**
     * With this constructor the email address stays null and the flags stay 0.
     */
    public Account(long accId, String displayName, String userName, String configPath) {
        this.accountId = accId;
        this.displayName = displayName;
        this.label = displayName;
        this.userName = userName;
        this.configPath = configPath;
    }

    public Account(long accId, String displayName, String userName, String configPath,
                   String emailAddress)
    {
        this.accountId = accId;
        this.displayName = displayName;
        this.label = displayName;
        this.userName = userName;
        this.configPath = configPath;
        this.emailAddress = emailAddress;
    }

    /**
     * Same as the four-argument constructor, but also sets the flag bits; the email address stays
     * null.
     */
    public Account(long accId, String displayName, String userName, String configPath,
                   long flags)
    {
        this.accountId = accId;
        this.displayName = displayName;
        this.label = displayName;
        this.userName = userName;
        this.configPath = configPath;
        this.flags = flags;
    }

    /**
     * The id stays 0 until setId is called. User name and config path are set to empty strings, not
     * null.
     */
    public Account(String emailAddress, String displayName) {
        this.emailAddress = emailAddress;
        this.displayName = displayName;
        this.label = displayName;
        this.userName = "";
        this.configPath = "";
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public void setId(long id) {
        this.accountId = id;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public long getId() {
        return accountId;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, email, label, user name, config path,
     * display name, flags. Any change on one side must be mirrored on the other, or every later
     * field shifts.
     */
    public Account(Parcel in) {
        accountId = in.readLong();
        emailAddress = in.readString();
        label = in.readString();
        userName = in.readString();
        configPath = in.readString();
        displayName = in.readString();
        flags = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(accountId);
        out.writeString(emailAddress);
        out.writeString(label);
        out.writeString(userName);
        out.writeString(configPath);
        out.writeString(displayName);
        // The flags parameter shadows the field, so this.flags is needed to write the account's
        // own flag bits rather than the parcel-write flags.
        out.writeLong(this.flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The raw Creator that Android uses to rebuild an Account through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new AccountCreator();

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Equality compares ids only, and hashCode is derived from the id alone to match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Account
                && accountId == ((Account) obj).getId();
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the id into the lower 32 by XOR; for example, id 0x100000001
        // gives 1 ^ 1 = 0, and id 5 gives 5.
        return (int) (accountId ^ (accountId >>> 32));
    }

    @Override
    public String getTitle() {
        return getLabel();
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // Returns the display name, which is null after the no-argument constructor until
        // setDisplayName runs.
        return displayName;
    }
}
