/*
 * Builds an EmailServerSettings from the cursor's current row, reading thirteen columns, the ones
 * EmailServerSettingsValues writes. Host, username and account type come back as strings, while
 * connection types, ports and the save-sent and move-to-trash flags come back as ints.
 */
package com.cisco.bce.dbObject;

import android.database.Cursor;

import com.cisco.bce.db.CursorReader;

public class EmailServerSettingsCursor extends CursorReader {

	public EmailServerSettingsCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * The cursor must already sit on a row, and the argument order must match the
	 * EmailServerSettings constructor, with incoming fields before outgoing ones.
	 */
	public EmailServerSettings readEmailServerSettings() {

		long id = getLong("_id");
		long accountId = getLong("account_id");
		String accountType = getString("account_type");
		String incomingHost = getString("incoming_host");
		String incomingUsername = getString("incoming_username");
		int incomingConnectionType = getInt("incoming_connection_type");
		int incomingPort = getInt("incoming_port");
		String outgoingHost = getString("outgoing_host");
		String outgoingUsername = getString("outgoing_username");
		int outgoingConnectionType = getInt("outgoing_connection_type");
		int outgoingPort = getInt("outgoing_port");
		int saveSent = getInt("save_sent");
		int moveToTrash = getInt("move_to_trash");

		return new EmailServerSettings(id, accountId, accountType,
				incomingHost, incomingUsername, incomingConnectionType, incomingPort,
				outgoingHost, outgoingUsername, outgoingConnectionType, outgoingPort,
				saveSent, moveToTrash);
	}
}
