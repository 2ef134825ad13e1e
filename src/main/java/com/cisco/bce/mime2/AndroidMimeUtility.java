/*
 * Small charset helpers: one tells whether text is pure ASCII, the other maps the JVM default
 * charset to its MIME name.
 */
package com.cisco.bce.mime2;

import javax.mail.internet.MimeUtility;

/**
 * Charset helpers of the MIME parts.
 */
class AndroidMimeUtility {

	/**
	 * 1 when every character of the text is ASCII, 2 otherwise.
	 */
	static int checkAscii(String text) {
		for (int i = 0; i < text.length(); i++) {
			// 0x7f is the last ASCII code, so "abc" returns 1 and any accented letter returns 2;
			// an empty string returns 1.
			if (text.charAt(i) > 0x7f) return 2;
		}
		return 1;
	}

	static String getDefaultMIMECharset() {
		return MimeUtility.mimeCharset(MimeUtility.getDefaultJavaCharset());
	}
}
