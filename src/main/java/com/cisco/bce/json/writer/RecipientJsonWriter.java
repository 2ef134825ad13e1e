/*
 * Turns a SingleRecipient into a JSON object in which null fields become JSON null, so
 * JsonRecipientParser reads them back as null.
 */
package com.cisco.bce.json.writer;

import com.cisco.bce.model.SingleRecipient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one recipient as an object with "name" and "address", the form JsonRecipientParser reads.
 */
public class RecipientJsonWriter {

	public JSONObject toJson(SingleRecipient recipient) {
		JSONObject json = new JSONObject();
		try {
			// Writing JSONObject.NULL keeps the key present; the parser's isNull check then turns
			// it back into null, and any other value is stored as its toString text.
			json.put("name", recipient.getName() != null ? recipient.getName().toString() : JSONObject.NULL);
			json.put("address", recipient.getAddress() != null ? recipient.getAddress().toString() : JSONObject.NULL);
		} catch (JSONException e) {
			// the keys are fixed and never null
		}
		return json;
	}
}
