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
		// The save-sent and move-to-trash flags are stored as the values the getters return, and
		// the cursor reads them back as ints.
		values.put("save_sent", settings.getSaveSent());
		values.put("move_to_trash", settings.getMoveToTrash());
	}
}
