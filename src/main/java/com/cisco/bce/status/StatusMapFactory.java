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
		
		m.put("msgId", recipient.getMessageId());
		m.put("from", recipient.getFrom());
		m.put("to", recipient.getTo());
		m.put("recipientType", String.valueOf(recipient.getRecipientType().getValue()));
		m.put("createDate", String.valueOf(recipient.getCreateDate()));
		m.put("id", recipient.getId());
		m.put("lastOpenDate", String.valueOf(recipient.getLastOpenDate()));
		m.put("expiryDate", String.valueOf(recipient.getExpiryDate()));
		m.put("statusMsg", recipient.getStatusMessage());
		m.put("statusLocked", recipient.isStatusLocked() ? 2 : 4);
		m.put("FLAGS", recipient.isStatusLocked() ? String.valueOf(2) : String.valueOf(4));
		m.put("subject", message.getSubject());
		m.put("attachmentCount",message.hasAttachments() ? "1" : "0");
		m.put("sensitivity", String.valueOf(message.getSensitivity()));
		
		return new RecipientInfoImpl(m);
	}
}
