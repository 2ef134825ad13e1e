/*
 * Builds a RecipientInfoImpl from a map of string keys filled from a recipient's details and its
 * message. Times and numeric fields are turned into text with String.valueOf. The lock state is
 * stored twice, under "statusLocked" and under "FLAGS", with different value types.
 */
package com.cisco.bce.status;

import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.impl.RecipientInfoImpl;

import java.util.HashMap;
import java.util.Map;

public class StatusMapFactory {

	public static RecipientInfo createStatus(
			Message message,
			RecipientDetails recipient) {
		
		Map m = new HashMap();
		
		m.put("msgId", recipient.getRfcMessageId());
		m.put("from", recipient.getEmail());
		m.put("to", recipient.getRecipientEmail());
		m.put("recipientType", String.valueOf(recipient.getRecipientType().getValue()));
		m.put("createDate", String.valueOf(recipient.getSentTime()));
		m.put("id", recipient.getId());
		m.put("lastOpenDate", String.valueOf(recipient.getReadTime()));
		m.put("expiryDate", String.valueOf(recipient.getExpirationTime()));
		m.put("statusMsg", recipient.getLockComment());
		// A locked recipient gives the Integer 2 here but the String "2" under FLAGS, so readers
		// must fetch each key with its own type.
		m.put("statusLocked", recipient.isLocked() ? 2 : 4);
		m.put("FLAGS", recipient.isLocked() ? String.valueOf(2) : String.valueOf(4));
		m.put("subject", message.getRfcMessageId());
		m.put("attachmentCount",message.isRead() ? "1" : "0");
		m.put("sensitivity", String.valueOf(message.getPriority()));
		
		return new RecipientInfoImpl(m);
	}
}
