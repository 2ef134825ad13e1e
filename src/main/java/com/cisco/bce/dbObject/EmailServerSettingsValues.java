package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class EmailServerSettingsValues {

	/**
	 * Column names here must match EmailServerSettingsCursor. An id of 0 leaves "_id" unset for a
	 * new row.
	 */
	public static void fillEmailServerSettingsValues(ContentValues values,
			EmailServerSettings settings) {
		if (settings.getId() != 0L) {
			values.put("_id", settings.getId());
			// a new row keeps the table's default: sent mail is saved
			values.put("save_sent", settings.getSaveSent());
		}

		values.put("account_id", settings.getAccountId());
		values.put("account_type", settings.getAccountType());
		values.put("incoming_host", settings.getIncomingHost());
		values.put("incoming_username", settings.getIncomingUsername());
		values.put("incoming_connection_type", settings.getIncomingConnectionType());
		values.put("incoming_port", settings.getIncomingPort());
		values.put("outgoing_host", settings.getOutgoingHost());
		values.put("outgoing_username", settings.getOutgoingUsername());
		values.put("outgoing_connection_type", settings.getOutgoingConnectionType());
		values.put("outgoing_port", settings.getOutgoingPort());
		// The move-to-trash flag is stored as the value the getter returns, and the cursor reads
		// it back as an int.
		values.put("move_to_trash", settings.getMoveToTrash());
	}
}
