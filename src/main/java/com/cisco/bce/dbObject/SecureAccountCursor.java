/*
 * Reads the cursor's current row into a SecureAccount, taking the account id, server, config path
 * and the secure and forgot-password URLs from the same columns SecureAccountValues fills.
 */
package com.cisco.bce.dbObject;

import android.database.Cursor;

import com.cisco.bce.db.CursorReader;

public class SecureAccountCursor extends CursorReader {
	
	public SecureAccountCursor(Cursor cursor) {
		super(cursor);
	}
	
	public SecureAccount readSecureAccount() {
		
		long id = getLong("_id");
		long accountId = getLong("account_id");
		String server = getString("server");
		String configPath = getString("config_path");
		String secureUrl = getString("secure_url");
		String forgotPasswordUrl = getString("forgot_password_url");
		
		return new SecureAccount(id, accountId, server, configPath, secureUrl, forgotPasswordUrl);
	}	
}
