/*
 * Trims the text and parses it strictly with JavaMail InternetAddress. Lists and groups are
 * rejected, then the bare address's @ is checked.
 */
package com.cisco.bce.widget.validator;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Checks that a text is one mail address, either bare or as "name" &lt;address&gt;.
 */
public class EmailValidator {

	public boolean isValid(String text) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		try {
			InternetAddress[] addresses = InternetAddress.parse(text.trim(), true);
			if (addresses.length != 1 || addresses[0].isGroup()) {
				return false;
			}
			String address = addresses[0].getAddress();
			int at = address.indexOf('@');
			// Needs exactly one @ with text on both sides: a@b passes, while @b, a@ and a@b@c
			// fail.
			return at > 0 && at == address.lastIndexOf('@') && at < address.length() - 1;
		} catch (AddressException e) {
			return false;
		}
	}
}
