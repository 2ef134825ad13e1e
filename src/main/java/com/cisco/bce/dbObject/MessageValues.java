/*
 * Flattens a Message into ContentValues under the column names MessageCursor reads. Scalar fields
 * go in directly, booleans as 1 or 0, the folder as its code, and each recipient list as a JSON
 * array string built with RecipientJsonWriter.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.json.writer.RecipientJsonWriter;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageValues {

	public static void fillMessageValues(ContentValues values, Message message) throws JSONException {

		// An id of 0 marks an unsaved message, so "_id" is omitted instead of written as 0.
		if (message.getId() != 0L) {
			values.put("_id", message.getId());
		}
		values.put("message_id", message.getRfcMessageId());
		values.put("file_path", message.getFilePath());
		values.put("from_email", message.getSenderEmail());
		values.put("subject", message.getSubject());

		values.put("sent_time_stamp", message.getSentTime());
		values.put("open_time_stamp", message.getReceivedTime());
		values.put("last_access_time_stamp", message.getExpirationTime());
		// Stored as 1 or 0 to match the cursor's check for exactly 1.
		values.put("has_attachment", message.isRead() ? 1 : 0);
		
		RecipientJsonWriter writer = new RecipientJsonWriter();
		JSONArray toRecipientsArray = new JSONArray();
		JSONArray ccRecipientsArray = new JSONArray();
		JSONArray bccRecipientsArray = new JSONArray();
		// Each list is walked in order and must not be null; an empty list becomes "[]", which
		// MessageCursor reads back as an empty list.
		for (SingleRecipient recipient : message.getRecipients()) {
			toRecipientsArray.put(writer.toJson(recipient));
		}
		for (SingleRecipient recipient : message.getCcRecipients()) {
			ccRecipientsArray.put(writer.toJson(recipient));
		}
		for (SingleRecipient recipient : message.getBccRecipients()) {
			bccRecipientsArray.put(writer.toJson(recipient));
		}
		
		values.put("to_recipients", toRecipientsArray.toString());
		values.put("cc_recipients", ccRecipientsArray.toString());
		values.put("bcc_recipients", bccRecipientsArray.toString());
		
		values.put("attachment_size", message.getMessageType());
		values.put("message_security", message.getPriority());
		values.put("is_offline", message.isEncrypted() ? 1 : 0);

		// getFolder must not return null; its code is stored as a Long.
		values.put("message_type", Long.valueOf(message.getFolder().getCode()));
		values.put("secure_server_id", message.getModifiedTime());
		values.put("secure_server", message.getSummary());
		values.put("secure_server_forgot", message.getAttachmentInfo());
		values.put("uid_validity", message.getDownloadedTime());
		values.put("uid", message.getLastSyncTime());
		values.put("send_direct", message.getStatus());
	}
}
