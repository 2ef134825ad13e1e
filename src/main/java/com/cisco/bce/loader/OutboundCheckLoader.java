/*
 * Account-setup check that logs in to the SMTP server with the entered settings.
 */
package com.cisco.bce.loader;

import android.content.Context;

import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;

/**
 * Logs in to the account's SMTP server.
 */
public class OutboundCheckLoader extends AccountLoader {

	public OutboundCheckLoader(Context context, EmailAccount account) {
		super(context, account);
	}

	@Override
	public Exception loadInBackground() {
		// Returns null when the connection succeeds, which AccountLoader treats as a pass.
		return MailAccountUtils.testSmtpConnection(account);
	}
}
