/*
 * Copies a RecipientDetails into ContentValues for one recipient row, storing its message id in
 * "cres_id" alongside "bb_id".
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class RecipientDetailsValues {

	public static void fillRecipientDetailsValues(ContentValues values,
			RecipientDetails recipientDetails) {
		// A 0 id means no row yet, so "_id" is left out.
		if (recipientDetails.getId() != 0L) {
			values.put("_id", Long.valueOf(recipientDetails.getId()));
		}

		values.put("bb_id", Long.valueOf(recipientDetails.getBbId()));
		values.put("cres_id", Long.valueOf(recipientDetails.getMessageId()));
		
		values.put("recipient_email", recipientDetails.getRecipientEmail());
		// Stores the type's number: 1 for TO, 2 for CC, 3 for BCC. A null type throws
		// NullPointerException.
		values.put("recipient_type", recipientDetails.getRecipientType().getValue());
		values.put("read_time_stamp", Long.valueOf(recipientDetails.getReadTime()));
		// The lock flag is stored as 1 or 0.
		values.put("is_lock", recipientDetails.isLocked() ? 1 : 0);
		values.put("lock_comment", recipientDetails.getLockComment());
		values.put("expiration_time_stamp",
				Long.valueOf(recipientDetails.getExpirationTime()));
	}
}
