/*
 * Turns the cursor's current row into an Account, reading the same five columns that AccountValues
 * fills when an account is stored.
 */
package com.cisco.bce.dbObject;

import android.database.Cursor;

import com.cisco.bce.db.CursorReader;

public class AccountCursor extends CursorReader {

	public AccountCursor(Cursor cursor) {
		super(cursor);
	}

	public Account readAccount() {
		long id = getLong("_id");
		String emailAddress = getString("name");
		String label = getString("email");
		String userName = getString("server");
		String password = getString("config_path");

		return new Account(id, label, userName, password, emailAddress);
	}
}
