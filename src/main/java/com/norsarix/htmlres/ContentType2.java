/*
 * Holds a MIME type with its parameter map; only the MIME type can be read back, and toString
 * appends both to the default object string.
 */
package com.norsarix.htmlres;

import java.util.Map;

public class ContentType2 {

	private String mimeType;
	private Map parameters;

	public ContentType2 (final String mimeType, final Map parameters) {
		this.mimeType = mimeType;
		this.parameters = parameters;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public String toString() {
		final StringBuffer sb = new StringBuffer (super.toString());
		sb .append ("[parameters=") .append (parameters)
				.append (",mimeType=") .append (mimeType) .append (']');
		return sb.toString();
	}
	
}
