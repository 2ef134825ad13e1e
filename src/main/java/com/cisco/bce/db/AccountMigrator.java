/*
 * Moves accounts and inbox messages from the dataStore database into the application database and
 * into mailboxStore, reporting progress to an optional MigrationListener. run fixes the order.
 * countMessages sets totalCount; transferAccounts finds or creates each Account and SecureAccount
 * and writes per-account preference defaults; transferMessages copies each inbox row through
 * transferMessage; deleteStalePrefs then clears leftover preference files. totalCount and
 * processedCount are shared between counting and transfer so progress is reported as processed out
 * of total. The PreferencesProvider and StringResources methods delegate to the ApplicationContext
 * singleton rather than the constructor's context.
 */
package com.cisco.bce.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.json.parser.JsonRecipientParser;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.uri.UriBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;

public class AccountMigrator implements PreferencesProvider, StringResources {

	private ServiceComponents settings;
	private Context context;
	private DatabaseProvider dataStore;
	private DatabaseProvider mailboxStore;
	/**
	 * Sum of row counts over every account's messages_<id> table in dataStore, set by
	 * countMessages and used as the progress total.
	 */
	private int totalCount;
	/**
	 * Rows visited by transferMessages, counted whether or not each transfer succeeded.
	 */
	private int processedCount;
	private MigrationListener listener;

	public AccountMigrator(Context context, DatabaseProvider dataStore, DatabaseProvider mailboxStore, ServiceComponents settings) {
		this.context = context;
		this.dataStore = dataStore;
		this.mailboxStore = mailboxStore;
		this.settings = settings;
	}

	private void countMessages() {
		Cursor c = null;
		// Both counters are reset so a repeated run starts its progress from zero.
		processedCount = 0;
		totalCount = 0;
		try {
			for (Account account : (List<Account>) dataStore.getAccountDao().getAll()) {
				// A query with every argument null selects all rows of the table, so getCount
				// gives its full row count.
				c = dataStore.query("messages_" + account.getId(), null, null, null, null, null, null);
				totalCount += c.getCount();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * For each dataStore account, it finds or creates the target Account by label, then the
	 * SecureAccount, then writes cache defaults into a preferences file named after the label. An
	 * exception for one account is reported to the app component and the loop goes on with the
	 * next.
	 */
	private void transferAccounts() {
		List<Account> accounts;
		accounts = (List<Account>) dataStore.getAccountDao().getAll();
		if (accounts.size() > 0) {
			SharedPreferences prefs;
			for (Account salAccount : accounts) {
				try {
					// The source label is looked up as an email address, and a new Account is
					// saved only when nothing matches.
					Account account = DatabaseManager.getDatabase().getAccountDao().findByEmail(salAccount.getLabel());
					if (account == null) {
						// The old account's config path serves as the preferences file name
						// here; sync date is reset to 0 so the next sync starts from scratch.
						prefs = context.getSharedPreferences(salAccount.getConfigPath(), Context.MODE_PRIVATE);
						prefs.edit().putLong(getString(R.string.prefkey_last_sync_date), 0).commit();
						// The alias is null when the preferences file has no alias key, and the
						// Account is then built with a null alias.
						String accountAliasName = prefs.getString(context.getString(R.string.prefkey_account_alias_name), null);
						Account acct = new Account(accountAliasName, salAccount.getLabel());
						account = (Account) DatabaseManager.getDatabase().getAccountDao().save(acct, new EmptyLabel());
					}

					long accountId = account.getId();
					SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(accountId, salAccount.getUserName());
					if (secureAccount == null) {
						Uri storeUri = UriBuilder.configUri(salAccount.getLabel() + "_" + salAccount.getUserName());
						StringBuilder prefsUri = new StringBuilder().append(storeUri.getAuthority()).append("/").append(storeUri.getPath());
						secureAccount = new SecureAccount(
							0,
							accountId,
							salAccount.getUserName(),
							prefsUri.toString(),
							salAccount.getUserName(),
							"");
						DatabaseManager.getDatabase().getContactDao().save(secureAccount, new EmptyLabel());
					}

					SharedPreferences.Editor editor = context.getSharedPreferences(salAccount.getLabel(), Context.MODE_PRIVATE).edit();
					// Defaults written for each account are an envelope cache size of 100 and a
					// duration of 43200, with the log level taken from the
					// pref_dv_diagnostic_log_level resource.
					editor.putInt(settings.getStorage().getString(R.string.prefkey_cache_envelope_size), 100);
					editor.putLong(settings.getStorage().getString(R.string.prefkey_cache_envelope_duration), 43200L);
					editor.putString(settings.getStorage().getString(R.string.prefkey_diagnostic_log_level),
							settings.getStorage().getString(R.string.pref_dv_diagnostic_log_level));
					editor.commit();
				} catch (Exception e) {
					ApplicationContext.getAppComponent().onMessage(AccountMigrator.class.getName() + ".transferAccounts " + ExceptionUtils.getFullStackTrace(e));
				}
			}

			// Reached only when dataStore has at least one account; hasAccounts is set to true
			// even if some accounts failed above.
			prefs = context.getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);
			prefs.edit().putBoolean("hasAccounts", true).commit();
		}
	}

	/**
	 * Selects rows whose message_type equals the INBOX folder code, so other folders are not
	 * copied. Progress is reported after each row as step 1, processed out of total.
	 */
	private void transferMessages() {
		String[] args = new String[] {
			String.valueOf(Folder.INBOX.getCode()),
		};

		Cursor cursor = null;
		try {
			for (Account account : (List<Account>) dataStore.getAccountDao().getAll()) {
				String tableName = "messages_" + account.getId();
				String query = "SELECT * FROM " + tableName + " WHERE message_type = ?";
				for (cursor = dataStore.rawQuery(query, args); cursor.moveToNext();) {
					try {
						// Errors are swallowed here so one bad row cannot stop the loop;
						// transferMessage also catches its own errors and returns null.
						transferMessage(new CursorReader(cursor), account);
					} catch (Exception e) {
					}

					++processedCount;
					if (listener != null) {
						listener.onProgress(this, 1, processedCount, totalCount);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes every file in shared_prefs except the ApplicationContext file and each old account's
	 * store and label-named files. Must run after transferAccounts, which reads some of these files.
	 */
	private void deleteStalePrefs() {
		// Names kept from deletion, compared with bare file names in the shared_prefs directory.
		ArrayList<String> accountList = new ArrayList<String>();
		accountList.add(ApplicationContext.class.getName() + ".xml");
		for (Account salAccount : (List<Account>) dataStore.getAccountDao().getAll()) {
			Uri storeUri = UriBuilder.configUri(salAccount.getLabel() + "_" + salAccount.getUserName());
			String prefsUri = storeUri.getAuthority() + "/" + storeUri.getPath();
			// Slashes in the name become "&#47;" so it can be compared with file names on disk.
			accountList.add((prefsUri + ".xml").replaceAll("/", "&#47;"));
			// The label-named file holds the cache defaults that transferAccounts wrote.
			accountList.add(salAccount.getLabel() + ".xml");
		}

		File[] files;
		// shared_prefs sits next to the files directory, under the app's data directory.
		String path  = context.getApplicationContext().getFilesDir().getParent() + "/shared_prefs/";
		File prefsDir = new File(path);
		// listFiles returns null if the directory is missing; there is then nothing to delete.
		files = prefsDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only regular files missing from the keep list are deleted, so subdirectories are
			// left alone.
			if (file.isFile() && file.exists() && !accountList.contains(file.getName())) {
				file.delete();
			}
		}
	}

	/**
	 * Builds a Message from the cursor's current row and saves it to mailboxStore under the target
	 * account matched by the source label. It returns the saved Message, or null when any lookup,
	 * JSON parse or save fails; the stack trace of that failure goes to the app component.
	 */
	public Message transferMessage(CursorReader cursor, Account SalAccount) {
		Message message = null;

		try {
			// If transferAccounts did not create the Account or SecureAccount, the null
			// dereference below is caught and the method returns null.
			Account account = DatabaseManager.getDatabase().getAccountDao().findByEmail(SalAccount.getLabel());
			SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(account.getId(), SalAccount.getUserName());
			// The account is given the SecureAccount's server and config path before it is
			// attached to the message.
			account.setUserName(secureAccount.getServer());
			account.setConfigPath(secureAccount.getConfigPath());
			message = new Message();
			message.setRfcMessageId(cursor.getString("message_id"));
			message.setFilePath(cursor.getString("file_path"));
			message.setSenderEmail(cursor.getString("from_email"));
			message.setAccount(account);
			message.setModifiedTime(secureAccount.getId());

			message.setSubject(cursor.getString("subject"));
			message.setSentTime(cursor.getLong("sent_time_stamp"));
			message.setReceivedTime(cursor.getLong("open_time_stamp"));
			message.setExpirationTime(cursor.getLong("last_access_time_stamp"));
			message.setRead(cursor.getInt("has_attachment") == 1);

			JsonRecipientParser parser = new JsonRecipientParser();
			String recipientString = cursor.getString("to_recipients");
			// Each recipient column must hold JSON array text. A malformed value throws
			// JSONException, which skips the whole message and not just that list.
			JSONArray array = new JSONArray(recipientString);
			List recipientList = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				recipientList.add(parser.parse(array.getJSONObject(i)));
			}

			message.setRecipients(recipientList);

			recipientString = cursor.getString("cc_recipients");
			array = new JSONArray(recipientString);
			recipientList = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				recipientList.add(parser.parse(array.getJSONObject(i)));
			}

			message.setCcRecipients(recipientList);

			recipientString = cursor.getString("bcc_recipients");
			array = new JSONArray(recipientString);
			recipientList = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				recipientList.add(parser.parse(array.getJSONObject(i)));
			}

			message.setBccRecipients(recipientList);

			message.setMessageType(cursor.getInt("attachment_size"));
			message.setPriority(cursor.getInt("message_security"));

			// Rows reaching here through transferMessages carry the INBOX code, so the folder
			// comes out as INBOX.
			Folder folder = Folder.fromCode(cursor.getInt("message_type"));
			message.setFolder(folder);
			message.setEncrypted(cursor.getInt("is_offline") == 1);
			// save returns the stored object, and that object replaces the built one as the return
			// value.
			message = (Message) this.mailboxStore.getMessageDao().save(message, new AccountLabel(account));
		} catch (Exception e) {
			ApplicationContext.getAppComponent().onMessage(AccountMigrator.class.getName() + ".transferMessage " + ExceptionUtils.getFullStackTrace(e));
			message = null;
		}

		return message;
	}

	@Override
	public String formatString(int id, int quantities, Object... formatArgs) {
		return ApplicationContext.getInstance().getResources().getQuantityString(id, quantities, formatArgs);
	}

	/**
	 * countMessages must come first because transferMessages reports progress against the
	 * totalCount it sets.
	 */
	public void run() {
		if (listener != null) {
			// The first report is step 0 with 0 of 1, because the message total is not yet known.
			listener.onProgress(this, 0, 0, 1);
		}

		countMessages();
		transferAccounts();
		transferMessages();
		deleteStalePrefs();
		if (listener != null) {
			// The final report uses totalCount for both values, so a listener always sees
			// completion even if fewer rows were processed.
			listener.onProgress(this, 1, totalCount, totalCount);
		}

	}

	public void setListener(MigrationListener listener) {
		this.listener = listener;
	}

	@Override
	public String[] getStringArray2(int id) {
		return ApplicationContext.getInstance().getResources().getStringArray(id);
	}

	@Override
	public boolean getBoolean2(int id) {
		return ApplicationContext.getInstance().getResources().getBoolean(id);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return ApplicationContext.getInstance().getSharedPreferences(SlashEscaper.escapeSlash(name), mode);
	}

	@Override
	public String getString(int id) {
		return ApplicationContext.getInstance().getResources().getString(id);
	}

	@Override
	public String getString(int id, Object... formatArgs) {
		return ApplicationContext.getInstance().getResources().getString(id, formatArgs);
	}
}
