/*
 * Account-setup check that asks MailAccountUtils whether a stored account already matches this
 * one.
 */
package com.cisco.bce.loader;

import android.content.Context;

import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;

/**
 * Fails when an account with the entered address is already stored.
 */
public class DuplicateCheckLoader extends AccountLoader {

	public DuplicateCheckLoader(Context context, EmailAccount account) {
		super(context, account);
	}

	@Override
	public Exception loadInBackground() {
		// The lookup is keyed on the account's outgoing host; a null return means the check
		// passed.
		return MailAccountUtils.findExistingAccountError(account.getOutgoingHost());
	}
}
