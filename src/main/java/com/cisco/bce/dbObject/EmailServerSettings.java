/*
 * Holds one account's mail server settings and moves them between screens as a Parcel. The
 * thirteen-argument constructor and the Parcel pair cover only the stored columns. connectionType,
 * authType and the two saved ports live on the object alone, are set through their setters, and
 * come out as 0 after a Parcel round trip.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Incoming and outgoing mail server settings of an account. The fields are the columns
 * EmailServerSettingsCursor reads and EmailServerSettingsValues writes.
 */
public class EmailServerSettings implements IdData {

	private long id;
	/**
	 * Id of the owning account row; id is this row's own.
	 */
	private long accountId;
	private String accountType;
	private String incomingHost;
	private String incomingUsername;
	/**
	 * Connection types, ports and the saveSent and moveToTrash switches are kept as plain ints,
	 * and the setters take any value without checks.
	 */
	private int incomingConnectionType;
	private int incomingPort;
	private String outgoingHost;
	private String outgoingUsername;
	private int outgoingConnectionType;
	private int outgoingPort;
	private int saveSent;
	private int moveToTrash;
	/**
	 * These four have no constructor argument and no Parcel slot, so a new object holds 0 in each
	 * until a setter runs.
	 */
	private int connectionType;
	private int authType;
	private int savedIncomingPort;
	private int savedOutgoingPort;

	/**
	 * Leaves strings null and numbers 0; the setters then fill the object field by field.
	 */
	public EmailServerSettings() {
	}

	/**
	 * Argument order matches the Parcel read order, so the Parcel constructor can forward its
	 * reads here in one call.
	 */
	public EmailServerSettings(long id, long accountId, String accountType,
			String incomingHost, String incomingUsername, int incomingConnectionType, int incomingPort,
			String outgoingHost, String outgoingUsername, int outgoingConnectionType, int outgoingPort,
			int saveSent, int moveToTrash) {
		this.id = id;
		this.accountId = accountId;
		this.accountType = accountType;
		this.incomingHost = incomingHost;
		this.incomingUsername = incomingUsername;
		this.incomingConnectionType = incomingConnectionType;
		this.incomingPort = incomingPort;
		this.outgoingHost = outgoingHost;
		this.outgoingUsername = outgoingUsername;
		this.outgoingConnectionType = outgoingConnectionType;
		this.outgoingPort = outgoingPort;
		this.saveSent = saveSent;
		this.moveToTrash = moveToTrash;
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public EmailServerSettings(Parcel in) {
		// Java evaluates these arguments left to right, which keeps each read lined up with its
		// write.
		this(in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(),
				in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt(),
				in.readInt(), in.readInt(), in.readInt());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any field added here needs a read at the same position in the Parcel constructor, or
		// every later value is read into the wrong field.
		out.writeLong(id);
		out.writeLong(accountId);
		out.writeString(accountType);
		out.writeString(incomingHost);
		out.writeString(incomingUsername);
		out.writeInt(incomingConnectionType);
		out.writeInt(incomingPort);
		out.writeString(outgoingHost);
		out.writeString(outgoingUsername);
		out.writeInt(outgoingConnectionType);
		out.writeInt(outgoingPort);
		out.writeInt(saveSent);
		out.writeInt(moveToTrash);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The platform looks this field up by the name CREATOR when it turns a Parcel back into an
	 * object.
	 */
	public static final Parcelable.Creator<EmailServerSettings> CREATOR = new EmailServerSettingsCreator();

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

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getIncomingHost() {
		return incomingHost;
	}

	public void setIncomingHost(String incomingHost) {
		this.incomingHost = incomingHost;
	}

	public String getIncomingUsername() {
		return incomingUsername;
	}

	public void setIncomingUsername(String incomingUsername) {
		this.incomingUsername = incomingUsername;
	}

	public int getIncomingConnectionType() {
		return incomingConnectionType;
	}

	public int getIncomingPort() {
		return incomingPort;
	}

	public void setIncomingPort(int incomingPort) {
		this.incomingPort = incomingPort;
	}

	public String getOutgoingHost() {
		return outgoingHost;
	}

	public void setOutgoingHost(String outgoingHost) {
		this.outgoingHost = outgoingHost;
	}

	public String getOutgoingUsername() {
		return outgoingUsername;
	}

	public void setOutgoingUsername(String outgoingUsername) {
		this.outgoingUsername = outgoingUsername;
	}

	public int getOutgoingConnectionType() {
		return outgoingConnectionType;
	}

	public int getOutgoingPort() {
		return outgoingPort;
	}

	public void setOutgoingPort(int outgoingPort) {
		this.outgoingPort = outgoingPort;
	}

	public int getSaveSent() {
		return saveSent;
	}

	public int getMoveToTrash() {
		return moveToTrash;
	}

	/**
	 * accountType is a free string, and nothing here checks it against known types.
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setIncomingConnectionType(int incomingConnectionType) {
		this.incomingConnectionType = incomingConnectionType;
	}

	public void setOutgoingConnectionType(int outgoingConnectionType) {
		this.outgoingConnectionType = outgoingConnectionType;
	}

	public void setSaveSent(int saveSent) {
		this.saveSent = saveSent;
	}

	public void setMoveToTrash(int moveToTrash) {
		this.moveToTrash = moveToTrash;
	}

	/**
	 * Kept with the row while it is built; the table has no column for it.
	 */
	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * Kept with the row while it is built; the table has no column for it.
	 */
	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Port the settings screen read when it opened; the table has no column for it.
	 */
	public int getSavedIncomingPort() {
		return savedIncomingPort;
	}

	public void setSavedIncomingPort(int savedIncomingPort) {
		this.savedIncomingPort = savedIncomingPort;
	}

	/**
	 * Port the settings screen read when it opened; the table has no column for it.
	 */
	public int getSavedOutgoingPort() {
		return savedOutgoingPort;
	}

	public void setSavedOutgoingPort(int savedOutgoingPort) {
		this.savedOutgoingPort = savedOutgoingPort;
	}
}
