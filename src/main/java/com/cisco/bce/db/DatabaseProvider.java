/*
 * Contract for a database handle: raw and structured queries, explicit transactions and one
 * accessor for each table DAO.
 */
package com.cisco.bce.db;

import android.database.Cursor;

public interface DatabaseProvider {

	Cursor rawQuery(String sql, String[] selectionArgs);

	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy);
	
	AccountDao getAccountDao();

	SecureAccountDao getContactDao();

	EmailServerSettingsDao getSettingDao();

	AccountFolderDao getAccountFolderDao();

	MessageStore getMessageDao();

	RecipientDetailsDao getServerDao();

	DiagnosticLogDao getConfigDao();

	void beginTransaction();

	void setTransactionSuccessful();

	void endTransaction();

}
