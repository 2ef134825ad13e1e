/*
 * Loads one AccountMetrics per stored account for the navigation lists, reloading on every start.
 * Each entry holds the account plus three message counts queried by folder type code.
 */
package com.cisco.bce.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.MessageStore;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountMetrics;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.session.ClientSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one AccountMetrics per account: its inbox, sent and manage message counts, which the
 * navigation lists turn into account and folder rows.
 */
public class NavigationDataLoader extends AsyncTaskLoader<List> {

	private final ClientSession session;

	public NavigationDataLoader(Context context, ClientSession session) {
		super(context);
		this.session = session;
	}

	@Override
	protected void onStartLoading() {
		// No result is cached, so each start queries the database again.
		forceLoad();
	}

	@Override
	public List loadInBackground() {
		return loadNavigationData();
	}

	public List loadNavigationData() {
		DatabaseProvider db = session.getDatabase();
		MessageStore messages = db.getMessageDao();
		List result = new ArrayList();
		for (Object item : db.getAccountDao().getAll()) {
			Account account = (Account) item;
			AccountMetrics metrics = new AccountMetrics();
			metrics.setId(account.getId());
			metrics.setAccount(account);
			// The inbox count is stored as the unread count, the sent count as the deleted count
			// and the manage count as the total count; anything that reads AccountMetrics relies
			// on this mapping.
			metrics.setUnreadCount(messages.countMessagesOfType(account.getId(), Folder.INBOX.getCode()));
			metrics.setDeletedCount(messages.countMessagesOfType(account.getId(), Folder.SENT.getCode()));
			metrics.setTotalCount(messages.countMessagesOfType(account.getId(), Folder.MANAGE.getCode()));
			result.add(metrics);
		}
		return result;
	}
}
