/*
 * Account-setup check that logs in to the IMAP server with the entered settings.
 */
package com.cisco.bce.loader;

import android.content.Context;

import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;

/**
 * Logs in to the account's IMAP server.
 */
public class InboundCheckLoader extends AccountLoader {

	public InboundCheckLoader(Context context, EmailAccount account) {
		super(context, account);
	}

	@Override
	public Exception loadInBackground() {
		// Returns null on a successful login, which AccountLoader treats as a pass.
		return MailAccountUtils.checkImapAccount(account);
	}
}
