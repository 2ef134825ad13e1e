/*
 * Reads, lists and deletes rows of the "accounts" table and turns each cursor row into an Account
 * through AccountCursor. Every lookup starts from queryAccounts, which opens a cursor; the lookup
 * walks it and closes it in a finally block. Credential lookup joins an account found by email
 * with a record from the DAO that the shared DatabaseManager provider returns from getContactDao.
 * Deletes are reported to the observers held by BaseDao.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountCursor;
import com.cisco.bce.dbObject.AccountValues;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.host.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;

public class AccountDao extends BaseDao {

	private PreferencesProvider secureStore;

	public AccountDao(SQLiteDatabase sqliteDatabase, PreferencesProvider secureStore) {
		super(sqliteDatabase);
		this.secureStore = secureStore;
	}

	public static String getEmail(Account account) {
		return account.getLabel();
	}

	@Override
	public ContentValues toContentValues(IdData data) {
		return toContentValues((Account) data);
	}
	
	/**
	 * The where clause is used only when params is non-null. queryAll passes (null, null) and so
	 * gets every row.
	 */
	public Cursor queryAccounts(String where, String[] params) {
		// if parameters were specified, then use where clause
		if (params == null) {
			where = null;
		}
		return database.query("accounts", null, where, params, null, null, null);
	}

	/**
	 * Scans every row and compares "_id" in Java instead of filtering in SQL. It returns null when
	 * no row matches, and the finally block closes the cursor even on the early return.
	 */
	public Account findById(long id) {
		Cursor accountCursor = queryAll();
		try {
			if (accountCursor.moveToFirst()) {
				while (true) {
					if (accountCursor.getLong(accountCursor.getColumnIndex("_id")) == id) {
						AccountCursor idCursor = new AccountCursor(accountCursor);
						return idCursor.readAccount();
					}
					if (accountCursor.moveToNext() == false) {
						// no more rows
						break;
					}
				}
			}
			return null;
		} finally {
			accountCursor.close();
		}
	}

	/**
	 * Returns null when no row has this email.
	 */
	public Account findByEmail(String email) {
		Account account = null;
		Cursor accountCursor =  queryAccounts("email = ?", new String[] { email });
		try {
			if (accountCursor.moveToFirst()) {
				while (true) {
					// the last matching row wins
					AccountCursor emailCursor = new AccountCursor(accountCursor);
					account = emailCursor.readAccount();
					if (accountCursor.moveToNext() == false) {
						// no more rows
						break;
					}
				}
			}
		} finally {
			accountCursor.close();
		}
		return account;
	}

	/**
	 * Returns null when no account has the email, or when findByAccountAndServer (called with the
	 * account id and the password argument) finds nothing. Otherwise the account's id, user name
	 * and config path are overwritten with the values from the secure record.
	 */
	public Account findWithCredentials(String email, String password) {
		Account account = findByEmail(email);
		if (account != null) {
			SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao()
					.findByAccountAndServer(account.getId(), password);

			if (secureAccount == null) {
				return null;
			}
			account.setId(secureAccount.getId());
			account.setUserName(secureAccount.getServer());
			account.setConfigPath(secureAccount.getConfigPath());
		}
		return account;
	}

	@Override
	public String getTableName(LabelSource values) {
		return tableName();
	}

	/**
	 * Reads only the _id, email, server and config_path columns and passes an empty string as the
	 * fifth Account field.
	 */
	public List getAllSummaries() {

		List<Account> cursorResult = new ArrayList<Account>();

		Cursor cursor = null;

		try {
			cursor = queryAll();
			if (cursor.moveToFirst()) {
				while (true) {

					AccountCursor ac = new AccountCursor(cursor);
					long id = ac.getLong("_id");
					String email = ac.getString("email");
					String server = ac.getString("server");
					String configPath = ac.getString("config_path");

					cursorResult.add(new Account(id, email, server, configPath, ""));
					if (cursor.moveToNext() == false) {
						// no more rows
						break;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cursorResult;
	}

	public String tableName() {
		return "accounts";
	}

	/**
	 * moveToNext starts from the cursor's current position. A fresh cursor at position -1 yields
	 * every row; a cursor that has already been moved skips the rows before it.
	 */
	public List cursorToList(Cursor cursor) {
		List<Account> result = new ArrayList<Account>();
		while (cursor.moveToNext()) {
			AccountCursor ac = new AccountCursor(cursor);
			Account account = ac.readAccount();
			result.add(account);
		}
		return result;
	}

	@Override
	public List parseCursor(Cursor cursor, LabelSource values) {
		return cursorToList(cursor);
	}

	public ContentValues toContentValues(Account account) {
		ContentValues values = new ContentValues();
		AccountValues.fillAccountValues(values, account);
		return values;
	}

	public List getAll() {

		List<Account> cursorResult = new ArrayList<Account>();

		Cursor cursor = null;

		try {
			cursor = queryAll();
			if (cursor.moveToFirst()) {
				while (true) {
					cursorResult.add(new AccountCursor(cursor).readAccount());
					if (cursor.moveToNext() == false) {
						// no more rows
						break;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cursorResult;
	}

	/**
	 * The account is loaded before the row is removed so that observers get its data. If no row
	 * has the id, notifyDeleted receives null.
	 */
	public void deleteById(long id) {
		String[] params = { String.valueOf(id) };
		Account account = findById(id);
		database.delete("accounts", "_id = ?", params);
		notifyDeleted(account);
	}

	public Cursor queryAll() {
		return queryAccounts(null, null);
	}

}
