/*
 * Opens one writable SQLite connection, builds every DAO around it, and also serves as the query,
 * transaction and shared-preferences gateway behind DatabaseProvider and PreferencesProvider. The
 * connection is opened by a field initializer, so schema creation or upgrade runs during
 * construction, before any DAO exists. The constructor then hands that same connection to each DAO
 * and registers two observers on the account DAO, so account changes reach the message-store
 * adapter and the recipient-table lifecycle. Foreign keys are switched on at every open because
 * SQLite enforces them per connection, and the cascade from recipient rows to messages depends on
 * it.
 */
package com.cisco.bce.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cisco.bce.dbObject.LogEntry;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.host.PreferencesProvider;

public class DatabaseHelper extends SQLiteOpenHelper implements
        DatabaseProvider, PreferencesProvider {

    /**
     * Runs after the superclass constructor but before the constructor body, so onCreate or
     * onUpgrade may run here while context is still null; every DAO below shares this one
     * connection.
     */
    private SQLiteDatabase database = getWritableDatabase();
    private AccountDao accountDao;
    private Context context;
    private SecureAccountDao secureAccountDao;
    private EmailServerSettingsDao folderDao;
    private AccountFolderDao attachmentDao;
    private MessageStore serverSettingsDao;
    private RecipientDetailsDao recipientDao;
    private DiagnosticLogDao diagnosticLogDao;

    /**
     * NewApi is suppressed because enableWriteAheadLogging is reached only behind the SDK check
     * below.
     */
    @SuppressLint("NewApi")
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;

        // The account DAO also receives this helper itself, besides the shared connection.
        accountDao = new AccountDao(database, this);
        secureAccountDao = new SecureAccountDao(database);
        folderDao = new EmailServerSettingsDao(database);
        attachmentDao = new AccountFolderDao(database);
        serverSettingsDao = new MessageStore(database);
        recipientDao = new RecipientDetailsDao(database);
        diagnosticLogDao = new DiagnosticLogDao(database);

        // Observers are added only after all DAOs exist, since each adapter wraps one of them.
        accountDao.addObserver(new AccountDaoAdapter(serverSettingsDao));
        accountDao.addObserver(new RecipientDetailsLifecycle(recipientDao));
        // Write-ahead logging lets reads proceed while a write is in progress on the shared
        // connection; below Honeycomb the call is skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            database.enableWriteAheadLogging();
        }

    }

    /**
     * Raw SQL runs on the shared connection; the caller owns the returned cursor and must close
     * it.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public AccountDao getAccountDao() {
        return accountDao;
    }

    @Override
    public SecureAccountDao getContactDao() {
        return secureAccountDao;
    }

    @Override
    public EmailServerSettingsDao getSettingDao() {
        return folderDao;
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public AccountFolderDao getAccountFolderDao() {
        return attachmentDao;
    }

    @Override
    public MessageStore getMessageDao() {
        return serverSettingsDao;
    }

    @Override
    public RecipientDetailsDao getServerDao() {
        return recipientDao;
    }

    @Override
    public DiagnosticLogDao getConfigDao() {
        return diagnosticLogDao;
    }

    /**
     * The store name always passes through SlashEscaper.escapeSlash before lookup, so a given
     * storeName always maps to the same preferences file.
     */
    @Override
    public SharedPreferences getSharedPreferences(String storeName, int mode) {
        return getContext().getSharedPreferences(SlashEscaper.escapeSlash(storeName), mode);
    }

    /**
     * A transaction is committed only if setTransactionSuccessful is called before endTransaction;
     * otherwise endTransaction rolls it back. Begin and end must be paired on the same thread.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();

    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Enables enforcement while the tables are created; onOpen sets it again for every
        // connection.
        db.execSQL("PRAGMA foreign_keys = ON");

        // ON CONFLICT REPLACE: inserting an account whose email and server match an existing row
        // deletes that row and inserts the new one with a new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, email TEXT NOT NULL, server TEXT NOT NULL, config_path TEXT NOT NULL, UNIQUE (email, server) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SecureAccounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id LONG, server TEXT NOT NULL, config_path TEXT NOT NULL, secure_url TEXT NOT NULL, forgot_password_url TEXT NOT NULL, UNIQUE (account_id, server) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS EmailServerSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id LONG, account_type TEXT NOT NULL, incoming_host TEXT NOT NULL, incoming_username TEXT NOT NULL, incoming_connection_type INTEGER, incoming_port INTEGER, outgoing_host TEXT NOT NULL, outgoing_username TEXT NOT NULL, outgoing_connection_type INTEGER, outgoing_port INTEGER, save_sent INTEGER DEFAULT 1, move_to_trash INTEGER DEFAULT 1, UNIQUE (account_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS AccountFolder (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id LONG, folder_type INTEGER, server_name TEXT NOT NULL, uid_validity LONG, newest_email_date LONG, oldest_email_date LONG, sync_lock INTEGER, is_canceled INTEGER, UNIQUE (account_id, folder_type) ON CONFLICT REPLACE)");
        db.execSQL(LogEntry.CREATE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    /**
     * Any upgrade discards all data in these five tables and rebuilds them through onCreate; the
     * per-account recipient tables made by RecipientDetailsDao.createTable are not dropped here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE accounts");
        db.execSQL("DROP TABLE SecureAccounts");
        db.execSQL("DROP TABLE EmailServerSettings");
        db.execSQL("DROP TABLE AccountFolder");
        db.execSQL("DROP TABLE DiagnosticLog");

        onCreate(db);
    }

}
