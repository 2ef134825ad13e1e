/*
 * Carries an account's key server settings between screens as a Parcel: the account it belongs to,
 * the server, its config path, and the secure and forgot-password web addresses. There are no
 * setters apart from setId, so any other value changes only by building a new object.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key server settings of a mail account: the server, its stored config and its web addresses.
 * The fields are the columns SecureAccountCursor reads and SecureAccountValues writes.
 */
public class SecureAccount implements IdData {

    private long id;
    private long accountId;
    private String server;
    private String configPath;
    private String secureUrl;
    private String forgotPasswordUrl;

    /**
     * Takes all six values, as a stored row has them.
     */
    public SecureAccount(long id, long accountId, String server, String configPath,
                         String secureUrl, String forgotPasswordUrl) {
        this.id = id;
        this.accountId = accountId;
        this.server = server;
        this.configPath = configPath;
        this.secureUrl = secureUrl;
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    /**
     * A new secure account; the database gives it its id when saved.
     */
    public SecureAccount(long accountId, String server, String configPath, String secureUrl,
                         String forgotPasswordUrl) {
        // Passes 0 as the id; setId is the only way to change it later.
        this(0, accountId, server, configPath, secureUrl, forgotPasswordUrl);
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public SecureAccount(Parcel in) {
        this(in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the reads in the Parcel constructor: two longs, then four
        // strings.
        out.writeLong(id);
        out.writeLong(accountId);
        out.writeString(server);
        out.writeString(configPath);
        out.writeString(secureUrl);
        out.writeString(forgotPasswordUrl);
    }

    @Override
    public int describeContents() {
        // Nothing here needs content flags, so this returns 0.
        return 0;
    }

    /**
     * Looked up by its name CREATOR when a Parcel is turned back into an object.
     */
    public static final Parcelable.Creator CREATOR = new SecureAccountCreator();

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getServer() {
        return server;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getSecureUrl() {
        return secureUrl;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }
}
