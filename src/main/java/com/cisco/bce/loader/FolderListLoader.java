/*
 * Loads the folder names of a stored account off the main thread. loadInBackground rebuilds the
 * account from its stored settings and IMAP password, then lists the folders through an IMAP
 * session. Any failure is caught, so the loader always delivers a list, and callers read getError
 * after delivery.
 */
package com.cisco.bce.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;

/**
 * Lists the full names of the folders on a stored account's IMAP server. When the server can't be
 * read the list is empty and getError holds the reason.
 */
public class FolderListLoader extends AsyncTaskLoader<List<String>> {

	private final long accountId;
	private Exception error;
	/**
	 * Cached after the first load, even when it is empty because of an error, so later starts
	 * redeliver it without connecting again.
	 */
	private List<String> folders;

	public FolderListLoader(Context context, long accountId) {
		super(context);
		this.accountId = accountId;
	}

	public Exception getError() {
		return error;
	}

	@Override
	protected void onStartLoading() {
		if (folders != null) {
			deliverResult(folders);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<String> loadInBackground() {
		List<String> names = new ArrayList<String>();
		// Cleared before each run so that an error from an earlier run doesn't outlive a later
		// successful one.
		error = null;
		try {
			EmailAccount account = new EmailAccount(
					DatabaseManager.getDatabase().getSettingDao().findByAccountId(accountId));
			// The stored settings don't supply the password, so it is read separately and set
			// before the session logs in.
			account.setPassword(MailAccountUtils.getImapPassword(accountId));
			for (Folder folder : MailAccountUtils.listFolders(account,
					MailAccountUtils.createImapSession(account.getIncomingPort()))) {
				names.add(folder.getFullName());
			}
		} catch (Exception e) {
			error = e;
		}
		folders = names;
		return names;
	}
}
