/*
 * Holds one mail account's connection details (address, incoming and outgoing host, port,
 * username, security code and passwords) and carries them between Android components as a
 * Parcelable. An instance starts in one of three ways. The no-argument constructor gives an empty
 * account of type OTHER. A server-settings record leaves the local id, address, both passwords and
 * timeout at their defaults. The third source is a Parcel. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and EmailAccountCreator calls that
 * constructor when the platform restores an instance.
 */
package com.cisco.bce.emailclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.EmailServerSettings;

public class EmailAccount implements Parcelable {

    /**
     * Set only through setLocalId; the settings-record constructor leaves it at 0.
     */
    private long localId;
    /**
     * Id of the settings record this account was built from; stays 0 for accounts made with the
     * no-argument constructor.
     */
    private long remoteId;
    private AccountType type;
    private String emailAddress;
    private String incomingHost;
    private String outgoingHost;
    private String password;
    private int incomingPort;
    private int outgoingPort;
    private String incomingUsername;
    private String outgoingUsername;
    private String outgoingPassword;
    /**
     * Connection-type codes copied unchanged from the settings record; their meaning is defined by
     * that record, not here.
     */
    private int incomingSecurity;
    private int outgoingSecurity;
    /**
     * Has no getter or setter, so it stays 0 unless restored from a Parcel that carried another
     * value.
     */
    private int timeout;

    public EmailAccount() {
        this.type = AccountType.OTHER;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other makes every later read take the wrong slot.
     */
    protected EmailAccount(Parcel in) {
        localId = in.readLong();
        remoteId = in.readLong();
        int tmpType = in.readInt();
        // -1 stands for a null type; any other value indexes values(), so restoring 2 gives AOL
        // with the constants in their current order, and reordering the enum would change what a
        // stored ordinal means.
        type = tmpType == -1 ? null : AccountType.values()[tmpType];
        emailAddress = in.readString();
        incomingHost = in.readString();
        outgoingHost = in.readString();
        password = in.readString();
        incomingPort = in.readInt();
        outgoingPort = in.readInt();
        incomingUsername = in.readString();
        outgoingUsername = in.readString();
        outgoingPassword = in.readString();
        incomingSecurity = in.readInt();
        outgoingSecurity = in.readInt();
        timeout = in.readInt();
    }

    /**
     * Expects a non-null config whose getAccountType is non-null, since typeFromName calls
     * equalsIgnoreCase on that name.
     */
    public EmailAccount(EmailServerSettings config) {
        this.remoteId = config.getId();
        // Leaves type null when the name matches no constant, unlike the no-argument constructor's
        // OTHER default.
        this.type = typeFromName(config.getAccountType());
        this.incomingHost = config.getIncomingHost();
        this.outgoingHost = config.getOutgoingHost();
        this.incomingPort = config.getIncomingPort();
        this.outgoingPort = config.getOutgoingPort();
        this.incomingUsername = config.getIncomingUsername();
        this.outgoingUsername = config.getOutgoingUsername();
        this.incomingSecurity = config.getIncomingConnectionType();
        this.outgoingSecurity = config.getOutgoingConnectionType();
    }

    // Returns null when the name matches no known account type.
    public static AccountType typeFromName(String typeName) {
        AccountType type = null;

        // Matching ignores case, so "google" and "Google" both give GOOGLE; a null typeName throws
        // NullPointerException here.
        if (typeName.equalsIgnoreCase(AccountType.GOOGLE.name())) {
            type = AccountType.GOOGLE;
        } else if (typeName.equalsIgnoreCase(AccountType.YAHOO.name())) {
            type = AccountType.YAHOO;
        } else if (typeName.equalsIgnoreCase(AccountType.AOL.name())) {
            type = AccountType.AOL;
        } else if (typeName.equalsIgnoreCase(AccountType.OUTLOOK.name())) {
            type = AccountType.OUTLOOK;
        } else if (typeName.equalsIgnoreCase(AccountType.OFFICE365.name())) {
            type = AccountType.OFFICE365;
        } else if (typeName.equalsIgnoreCase(AccountType.OTHER.name())) {
            type = AccountType.OTHER;
        }

        return type;
    }

    /**
     * The platform finds this field by its name CREATOR when unparcelling; it is a raw Creator, so
     * createFromParcel returns Object.
     */
    public static final Creator CREATOR = new EmailAccountCreator();

    public long getRemoteId() {
        return remoteId;
    }

    public void setIncomingPort(int incomingPort) {
        this.incomingPort = incomingPort;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setType(AccountType type) {
        this.type = type;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public long getLocalId() {
        return localId;
    }

    public void setIncomingHost(String incomingHost) {
        this.incomingHost = incomingHost;
    }

    public void setOutgoingPort(int outgoingPort) {
        this.outgoingPort = outgoingPort;
    }

    public AccountType getType() {
        return type;
    }

    public void setOutgoingHost(String outgoingHost) {
        this.outgoingHost = outgoingHost;
    }

    public void setIncomingSecurity(int incomingSecurity) {
        this.incomingSecurity = incomingSecurity;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setOutgoingSecurity(int outgoingSecurity) {
        this.outgoingSecurity = outgoingSecurity;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIncomingHost() {
        return incomingHost;
    }

    public void setIncomingUsername(String incomingUsername) {
        this.incomingUsername = incomingUsername;
    }

    public String getOutgoingHost() {
        return outgoingHost;
    }

    public void setOutgoingUsername(String outgoingUsername) {
        this.outgoingUsername = outgoingUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setOutgoingPassword(String outgoingPassword) {
        this.outgoingPassword = outgoingPassword;
    }

    public int getIncomingPort() {
        return incomingPort;
    }

    public int getOutgoingPort() {
        return outgoingPort;
    }

    public String getIncomingUsername() {
        return incomingUsername;
    }

    public String getOutgoingUsername() {
        return outgoingUsername;
    }

    public String getOutgoingPassword() {
        return outgoingPassword;
    }

    public int getIncomingSecurity() {
        return incomingSecurity;
    }

    public int getOutgoingSecurity() {
        return outgoingSecurity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(localId);
        parcel.writeLong(remoteId);
        // Stores the enum ordinal, or -1 for a null type, which the Parcel constructor turns back
        // into a constant or null.
        parcel.writeInt(type == null ? -1 : type.ordinal());
        parcel.writeString(emailAddress);
        parcel.writeString(incomingHost);
        parcel.writeString(outgoingHost);
        parcel.writeString(password);
        parcel.writeInt(incomingPort);
        parcel.writeInt(outgoingPort);
        parcel.writeString(incomingUsername);
        parcel.writeString(outgoingUsername);
        parcel.writeString(outgoingPassword);
        parcel.writeInt(incomingSecurity);
        parcel.writeInt(outgoingSecurity);
        parcel.writeInt(timeout);
    }
}
