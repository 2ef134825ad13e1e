/*
 * Writes an Account into ContentValues under the four columns AccountCursor reads, adding "_id"
 * only for an account whose id is not 0.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class AccountValues {

	public static void fillAccountValues(ContentValues values, Account account) {

		if (account.getId() != 0L) {
			values.put("_id", Long.valueOf(account.getId()));
		}

		values.put("name", account.getEmailAddress());
		values.put("email", account.getLabel());
		values.put("server", account.getUserName());
		values.put("config_path", account.getConfigPath());
	}
}
