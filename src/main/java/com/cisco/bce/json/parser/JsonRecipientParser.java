/*
 * Turns one JSON recipient object into a SingleRecipient, with missing or null fields becoming
 * null.
 */
package com.cisco.bce.json.parser;

import com.cisco.bce.model.SingleRecipient;

import org.json.JSONObject;

/**
 * Reads one stored recipient, an object with "name" and "address", back into a SingleRecipient.
 */
public class JsonRecipientParser {

	public SingleRecipient parse(JSONObject json) {
		// isNull is true both for an absent key and for JSONObject.NULL, so {"address":"a@b"}
		// gives a null name.
		String name = json.isNull("name") ? null : json.optString("name", null);
		String address = json.isNull("address") ? null : json.optString("address", null);
		return new SingleRecipient(name, address);
	}
}
