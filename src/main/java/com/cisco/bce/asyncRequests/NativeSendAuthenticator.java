/*
 * JavaMail Authenticator that returns a new PasswordAuthentication built from the username and
 * password captured at construction each time the mail session asks for credentials.
 */
package com.cisco.bce.asyncRequests;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class NativeSendAuthenticator extends Authenticator {

	final NativeSendAsyncRequest request;
	final String username;
	final String password;

	NativeSendAuthenticator(NativeSendAsyncRequest request, String username, String password) {
		this.request = request;
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
