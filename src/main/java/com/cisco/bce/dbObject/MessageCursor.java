/*
 * Rebuilds a Message from the cursor's current row, pairing each column with the field
 * MessageValues stored in it. Recipient columns hold JSON arrays that JsonRecipientParser turns
 * back into SingleRecipient lists, and the Account given at construction is attached to every
 * message read.
 */
package com.cisco.bce.dbObject;

import android.database.Cursor;

import com.cisco.bce.db.CursorReader;
import com.cisco.bce.json.parser.JsonRecipientParser;
import com.cisco.bce.model.SingleRecipient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageCursor extends CursorReader {
	
	private Account account;

	public MessageCursor(Account account, Cursor cursor) {
		super(cursor);
		this.account = account;
	}

	/**
	 * Any JSON problem in the three recipient columns throws JSONException out of this method, so
	 * no partial message is returned.
	 */
	public Message readMessage() throws JSONException {
		Message message = new Message();
		message.setId(getLong("_id"));
		message.setRfcMessageId(getString("message_id"));
		message.setFilePath(getString("file_path"));
		message.setSenderEmail(getString("from_email"));
		message.setSubject(getString("subject"));	
		message.setAccount(account);
		
		JsonRecipientParser parser = new JsonRecipientParser();
		
		// "[]" yields an empty list, and each element must be a JSON object or getJSONObject
		// throws.
		JSONArray toRecipientsArray = new JSONArray(getString("to_recipients"));
		List<SingleRecipient> recipients = new ArrayList<SingleRecipient>();
		SingleRecipient recipient = null;
		for (int i = 0; i < toRecipientsArray.length(); i++) {
			recipient = parser.parse(toRecipientsArray.getJSONObject(i));
			recipients.add(recipient);
		}
		message.setRecipients(recipients);
		
		JSONArray ccRecipientsArray = new JSONArray(getString("cc_recipients"));
		recipients = new ArrayList<SingleRecipient>();
		for (int i = 0; i < ccRecipientsArray.length(); i++) {
			recipient = parser.parse(ccRecipientsArray.getJSONObject(i));
			recipients.add(recipient);
		}
		message.setCcRecipients(recipients);
		
		JSONArray bccRecipientsArray = new JSONArray(getString("bcc_recipients"));
		recipients = new ArrayList<SingleRecipient>();
		for (int i = 0; i < bccRecipientsArray.length(); i++) {
			recipient = parser.parse(bccRecipientsArray.getJSONObject(i));
			recipients.add(recipient);
		}
		message.setBccRecipients(recipients);
		
		message.setSentTime(getLong("sent_time_stamp"));
		message.setReceivedTime(getLong("open_time_stamp"));
		message.setExpirationTime(getLong("last_access_time_stamp"));
		// Only the stored value 1 means read, so 0 or any other number reads as unread; the flag
		// lives in "has_attachment", where MessageValues writes it.
		message.setRead(getInt("has_attachment") == 1 ? true : false);
		message.setMessageType(getInt("attachment_size"));
		
		message.setPriority(getInt("message_security"));
		// The int in "message_type" is the folder code MessageValues wrote, and Folder.fromCode
		// maps it back to a Folder.
		message.setFolder(Folder.fromCode(getInt("message_type")));
		message.setEncrypted(getInt("is_offline") == 1 ? true : false);
		
		message.setModifiedTime(getLong("secure_server_id"));
		message.setSummary(getString("secure_server"));
		message.setAttachmentInfo(getString("secure_server_forgot"));
		
		message.setDownloadedTime(getLong("uid_validity"));
		message.setLastSyncTime(getLong("uid"));
		message.setStatus(getInt("send_direct"));

		return message;
	}
}
