package com.cisco.bce.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.DiagnosticsCollector;
import com.cisco.bce.applicationController.StorageListener;
import com.cisco.bce.db.AccountFolderDao;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.DiagnosticEmailDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.ui.SimpleLaunchScreen;
import com.cisco.bce.uri.UriBuilder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * The account preference handler handles account-related settings.
 */
public class AccountPreferenceHandler {
    /** The activity hosting the preferences */
    private Activity activity;
    /** The listener to cleanup storage */
    private StorageListener cleanupScheduler;

    /**
     * Constructor
     * 
     * @param activity         The activity hosting the preferences
     * @param cleanupScheduler The listener to use for cleaning up storage
     */
    public AccountPreferenceHandler(
        final Activity activity,
        final StorageListener cleanupScheduler) {

        this.activity = activity;
        this.cleanupScheduler = cleanupScheduler;
    }

    /**
     * Removes the account specific records created when using BCE
     */
    private void purgeAccountRecords(final long accountId) {
        // purge all account_folder records and wait until they are gone
        AccountFolderDao accountFolderDao =
            DatabaseManager.getDatabase().getAccountFolderDao();
        // The folder delete is followed by a busy loop that re-counts until no rows remain for the
        // account. That loop blocks the calling thread and never exits if the count stays above
        // zero. When no rows exist, the delete and the loop are skipped.
        long count = accountFolderDao.countSyncedByAccount(accountId);
        if (count > 0) {
            accountFolderDao.deleteByAccount(accountId);
            while (accountFolderDao.countSyncedByAccount(accountId) > 0) {
                // wait!
            }
        }
    }

    /**
     * Clears the stored password for the account
     * 
     * @param smtpEmailAddress 
     *                            The email address used for the account
     * @param emailServer     
     *                            The email server used for the account
     * @return true if the password is cleared, false otherwise
     */
    public static boolean clearAccountPassword(String smtpEmailAddress, String emailServer) {
        // Stays false unless the storage write completes without an IOException.
        boolean result = false;

        ContentStorage storage =
          (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        try {
            // clear password info
            storage.putObject(
            UriBuilder.passwordUri(smtpEmailAddress + "_" + emailServer),
            "".getBytes(Charset.forName("UTF-8")));

            result = true;
        } catch (IOException e) {
            // Failures are logged under the MainPreferenceActivity class name, not this class, so
            // search logs for that name.
            ApplicationContext.getAppComponent().onMessage(
                MainPreferenceActivity.class.getName()
                + ".clearAccountPassword: "
                + ExceptionUtils.getFullStackTrace(e));
        }
        return result;
    }

    /**
     * Clears the stored password of the selected account
     * 
     * @param selectedAccount
     *            The account
     */
    public void clearPassword(Bundle selectedAccount) {
        String name = selectedAccount.getString("name");
        // The account's preference file is named after the bundle's "name" value, and 0 is
        // MODE_PRIVATE. Missing keys fall back to empty strings, so the password key is built from
        // "_" alone.
        SharedPreferences prefs = activity.getSharedPreferences(name, 0);

        String smtpEmailAddress =
            prefs.getString(activity.getString(R.string.prefkey_account_email), "");
        String emailServer =
            prefs.getString(activity.getString(R.string.prefkey_account_server), "");
        
        // The toast only reports whether the storage write threw, not whether a password existed.
        if (clearAccountPassword(smtpEmailAddress, emailServer)) {
            // provide notification to user
            Toast toast = Toast.makeText(
                activity,
                R.string.msg_password_deleted, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // provide notification to user
            Toast toast = Toast.makeText(
                activity,
                R.string.msg_password_not_deleted, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Clear the cached data for this account
     * 
     * @param account
     *            The account
     */
    public void clearAccountData(final Account account) {
        // A null account is silently ignored, which lets removeAccount pass an account that lookup
        // did not find.
        if (account != null) {
            DatabaseProvider database =
                DatabaseManager.getDatabase();
            ContentStorage storage =
                (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            // purge all the envelope records
            database.getMessageDao().deleteAccountMessagesForDuration(storage, account, 0);
            // A trim age of 0 is passed for every envelope of the account. Storage entries are
            // then deleted per secure-account server, keyed email + "_" + server, matching the key
            // format used for passwords.
            for (SecureAccount disposableAccount : (List<SecureAccount>) DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId())) {
                if (disposableAccount != null) {
                    storage.deleteAccount(
                        account.getLabel() + "_" + disposableAccount.getServer());
                }
            }
        }
    }

    /**
     * Set the maximum envelope cache size
     * 
     * @param account
     *            The account
     * @param envelopeSize
     *            The maximum number of envelopes to cache
     */
    public void setEnvelopeSize(Account account, int envelopeSize) {
        SharedPreferences prefs =
            activity.getSharedPreferences(account.getLabel(), 0);
        // commit() writes synchronously, so the value is on disk before this method returns.
        prefs.edit()
            .putInt(
                activity.getString(R.string.prefkey_cache_envelope_size),
                envelopeSize).commit();
    }

    /**
     * Set the maximum duration of cached envelopes
     * 
     * @param account
     *            The account
     * @param envelopeDuration
     *            The max age of envelopes to allow in the cache
     */
    public void setEnvelopeDuration(Account account, long envelopeDuration) {
        SharedPreferences prefs = activity.getSharedPreferences(account.getLabel(), 0);
        prefs.edit()
            .putLong(
                activity.getString(R.string.prefkey_cache_envelope_duration),
                envelopeDuration).commit();
    }

    /**
     * Send an email with diagnostic data
     * 
     * @param state
     *            The bundle to use for diagnostics
     */
    public void sendDiagnosticMail(Bundle state) {

        DiagnosticsCollector diagnosticsCollector =
            new DiagnosticsCollector(activity);
        // Diagnostic settings come from the preference file named by the bundle's "name" entry,
        // the same file clearPassword reads.
        SharedPreferences scheme = activity.getSharedPreferences(state.getString("name"), 0);
        try {
            ArrayList<Uri> fileUris = diagnosticsCollector.getDiagnosticUris(state);
        
            ApplicationContext.getAppComponent().info(
                AccountPreferenceHandler.class.getName() + ".sendDiagnosticMail");
    
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String to =
                scheme.getString(
                    activity.getString(R.string.prefkey_diagnostic_email), "");
            // An empty configured address puts an empty string, not an array, under EXTRA_EMAIL,
            // so the user picks the recipient in the mail app.
            if (to.equalsIgnoreCase("")) {
                // force selection of one or more applications using an empty
                // string
                i.putExtra(Intent.EXTRA_EMAIL, "");
            } else {
                String[] address = {
                    to
                };
                i.putExtra(Intent.EXTRA_EMAIL, address);
            }
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_CC, "");
            i.putExtra(Intent.EXTRA_BCC, "");
            
            String subject =
                scheme.getString(
                    activity.getString(R.string.prefkey_diagnostic_subject), "");
            // An empty configured subject falls back to the bundle's "EMAIL_SUBJECT", then to the
            // built-in report subject string.
            if (subject.isEmpty()) {
                subject = state.getString("EMAIL_SUBJECT", 
                    activity.getString(R.string.report_problem_subject));
            }
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            i.putExtra(Intent.EXTRA_TEXT, state.getString("ResponseReason"));
            activity.startActivity(i);
    
            ContentStorage cs =
                (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            // Collected files are scheduled for cleanup one minute (1000 * 60 ms) after the send
            // intent is started, which gives the receiving app time to read the attached URIs.
            cleanupScheduler.onFileKept(
                cs, diagnosticsCollector.getLogDirectory(), System.currentTimeMillis() + (1000 * 60));
        } catch (Exception e) {
            // Any failure, including no activity handling the intent, deletes the collected files
            // immediately instead of waiting for scheduled cleanup.
            ApplicationContext.getAppComponent().onMessage(
                AccountPreferenceHandler.class.getName()
                + "sendDiagnosticMail: " + ExceptionUtils.getFullStackTrace(e));
                diagnosticsCollector.clear();
        }
    }

    /**
     * Shows a dialog for the user to add some comments before collecting
     * diagnostics
     * 
     * @param selectedAccount
     *            The account to expose diagnostics for
     */
    public void showDiagnosticsDialog(Bundle selectedAccount) {

        DiagnosticEmailDialogFragment diagDialog =
            DiagnosticEmailDialogFragment.newInstance(R.string.reply_ok, R.string.reply_cancel,
                selectedAccount);
        // The dialog is tagged with the SEND_DIAGNOSTICS screen name, which lets it be found
        // through the fragment manager.
        activity.getFragmentManager().beginTransaction().add(diagDialog, ScreenId.SEND_DIAGNOSTICS.name()).commit();
    }

    /**
     * Removes the account with its stored data and returns to the launch screen
     * 
     * @param selectedAccount
     *            The account being removed
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void removeAccount(Bundle selectedAccount) {

        long accountIdFrom = selectedAccount.getLong("accountIdFrom");
        DatabaseProvider database = DatabaseManager.getDatabase();
        Account account = database.getAccountDao().findById(accountIdFrom);
        if (account == null) {
            return;
        }
        // Folder rows are purged first, and the busy wait in purgeAccountRecords means this call
        // blocks until they are gone.
        purgeAccountRecords(accountIdFrom);
        // account is non-null here, so the later calls to account.getId() and account.getLabel()
        // are safe.
        clearAccountData(account);
        EmailServerSettings ess = database.getSettingDao().findByAccountId(accountIdFrom);
        if (ess != null) {
            // IMAP and SMTP passwords are blanked by setting empty strings for the server
            // username.
            MailAccountUtils.setImapPassword(
                ess.getAccountId(),
                "");
            MailAccountUtils.setSmtpPassword(
                ess.getAccountId(),
                "");
        }
        database.getSettingDao().deleteByAccountId(accountIdFrom);
        SharedPreferences prefs = activity.getSharedPreferences(
            ApplicationContext.class.getName(), Context.MODE_PRIVATE);
        // The secure accounts are read before their rows are deleted, because the loop below still
        // needs each server and id.
        List<SecureAccount> disposableAccounts =
            database.getContactDao().listByAccount(accountIdFrom);
        database.getContactDao().deleteByAccount(accountIdFrom);
        for (SecureAccount disposableAccount : disposableAccounts) {
            com.cisco.bce.dbObject.Account bceAccount =
                new com.cisco.bce.dbObject.Account();
            bceAccount.setId(account.getId());
            bceAccount.setLabel(account.getLabel());
            bceAccount.setUserName(disposableAccount.getServer());
            clearAccountPassword(account.getLabel(), disposableAccount.getServer());
            Uri cachePathUri =
                UriBuilder.configUri(
                    account.getLabel() + "_"
                    + disposableAccount.getServer());
            // The per-server cache preference file name is the cache URI's authority plus "/" plus
            // its path, passed through SlashEscaper.
            String spathKey = cachePathUri.getAuthority() + "/" + cachePathUri.getPath();
            activity.getSharedPreferences(SlashEscaper.escapeSlash(spathKey), 0).edit()
            .clear().commit();
            String defaultAccount =
                prefs.getString(
                    activity.getString(R.string.prefkey_default_account),
                    "0");
            // If the removed secure account was the default, the default moves to the first
            // remaining encrypted account. If none remain, the stale default stays in place.
            if (defaultAccount.equals(String.valueOf(disposableAccount.getId()))) {
                List<Account> accounts =
                    MailAccountUtils.getEncryptedAccounts(activity);
                if (accounts.size() > 0) {
                    prefs
                        .edit()
                        .putString(
                            activity
                                .getString(R.string.prefkey_default_account),
                            String.valueOf(accounts.get(0).getId()))
                        .commit();
                }
            }
        }
        // The account row is deleted before the preference files are cleared. Those files are
        // named by the bundle name and the email captured earlier.
        database.getAccountDao().deleteById(accountIdFrom);
        // remove the account's remaining folder records
        database.getAccountFolderDao().deleteByAccount(accountIdFrom);
        activity.getSharedPreferences(selectedAccount.getString("name"), 0)
        .edit().clear().commit();
        activity.getSharedPreferences(account.getLabel(), 0).edit().clear()
        .commit();

        // return to the launch screen
        if (database.getAccountDao().getAll().isEmpty()) {
            // The hasAccounts flag is cleared only when no accounts remain.
            prefs.edit().putBoolean("hasAccounts", false).commit();
            Intent launchScreenIntent =
                new Intent(activity, SimpleLaunchScreen.class);
            // From Honeycomb on, CLEAR_TASK drops the existing task. Earlier releases only get
            // NEW_TASK and result code 1001 for the caller.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                launchScreenIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                launchScreenIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.setResult(1001);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
            stackBuilder.addNextIntent(launchScreenIntent);
            stackBuilder.startActivities();
        } else {
            Intent launchScreenIntent =
                new Intent(activity, SimpleLaunchScreen.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
            stackBuilder.addNextIntent(launchScreenIntent);
            stackBuilder.startActivities();
        }

        // The current activity is finished after the launch screen starts, with the same slide-in
        // animation used for both enter and exit.
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_in);
    }
    
    /**
     * Reset a cache setting to default values
     * 
     * @param extras
     *            The state including the key of the setting to reset and the
     *            account with which the setting is associated
     */
    public void resetCacheSetting(Bundle extras) {
        // The preference key and the account are read from bundle entries named after the
        // Preference and Account class names. If either is missing, nothing is reset.
        String key = extras.getString(Preference.class.getName());
        Account account = extras.getParcelable(Account.class.getName());
        if (key != null && account != null) {
            DatabaseProvider database = DatabaseManager.getDatabase();
            ContentStorage storage = 
                (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            SharedPreferences prefs =
                activity.getSharedPreferences(account.getLabel(), 0);
            if (key.equals(activity
                .getString(R.string.prefkey_cache_envelope_size))) {
                // A size of 0 is stored and then trimBySize is called with 0 as the limit.
                prefs.edit().putInt(key, 0).commit();
                database.getMessageDao().trimAccountMessagesToSize(storage, account, 0);
            } else if (key.equals(activity
                .getString(R.string.prefkey_cache_envelope_duration))) {
                // A duration of 0 is stored and trimByAge is called with 0. The cache entry for
                // email + "_" + server is also deleted.
                prefs.edit().putLong(key, 0).commit();
                database.getMessageDao().deleteAccountMessagesForDuration(storage, account, 0);
                storage.deleteAccount(account.getLabel() + "_"
                    + account.getUserName());
            }
        }
    }

    /**
     * Shows a message to the user to inform them that the UUID has been reset
     * 
     * @param extras
     *            not used
     */
    public void showUuidResetMessage(Bundle extras) {
        // provide notification to the user
        Toast toast = Toast.makeText(
            activity, R.string.msg_uuid_reset, Toast.LENGTH_SHORT);
        toast.show();
    }
}
