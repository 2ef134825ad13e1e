/*
 * Builds JavaMail SMTP properties with authentication always on, one-minute timeouts, and
 * encryption flags chosen by the security type. For example type 4 sets starttls true, ssl false,
 * and turns off the server identity check while trusting every host.
 */
package com.cisco.bce.service;

import java.util.Properties;

/**
 * SMTP session properties for a security type, the outgoing twin of
 * MailAccountUtils.createImapSession: 1 SSL, 2 SSL accepting any certificate, 3 STARTTLS,
 * 4 STARTTLS accepting any certificate, anything else no encryption.
 */
public class MailSessionProperties {

	public static Properties create(int securityType) {
		Properties properties = new Properties();
		properties.put("mail.smtp.auth", "true");
		// JavaMail reads these timeouts in milliseconds, so 60000 is one minute each for
		// connecting and for reads.
		properties.put("mail.smtp.timeout", "60000");
		properties.put("mail.smtp.connectiontimeout", "60000");
		boolean ssl = securityType == 1 || securityType == 2;
		boolean starttls = securityType == 3 || securityType == 4;
		properties.put("mail.smtp.ssl.enable", String.valueOf(ssl));
		properties.put("mail.smtp.starttls.enable", String.valueOf(starttls));
		// Types 2 and 4 are the accept-any-certificate variants, so only they drop the identity
		// check and trust every host.
		if (securityType == 2 || securityType == 4) {
			properties.put("mail.smtp.ssl.checkserveridentity", "false");
			properties.put("mail.smtp.ssl.trust", "*");
		}
		return properties;
	}
}
