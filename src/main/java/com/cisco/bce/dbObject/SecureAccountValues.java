/*
 * Writes a SecureAccount into the columns SecureAccountCursor reads, storing the owning account id
 * in "account_id" and adding "_id" only when the id is non-zero.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class SecureAccountValues {
	
	public static void fillSecureAccountValues(ContentValues values, SecureAccount account) {
		if (account.getId() != 0L) {
			values.put("_id", Long.valueOf(account.getId()));
		}
		
		values.put("account_id", Long.valueOf(account.getAccountId()));		
		values.put("server", account.getServer());		
		values.put("config_path", account.getConfigPath());		
		values.put("secure_url", account.getSecureUrl());
		values.put("forgot_password_url", account.getForgotPasswordUrl());
	}
}
