/*
 * Turns an incoming mail-envelope Bundle into stored records: it resolves or creates the account
 * and its per-server SecureAccount, inserts or updates the Message row, and on encrypt or decrypt
 * writes or updates per-recipient rows. processBundle drives the flow, calling getOrCreateAccount,
 * which may rewrite a whole preference namespace through saveSettings before any database lookup.
 * The ContentStorage cache is shared by file access, cached values, XML config parsing and
 * message-size accounting. setAccountStatus keeps a running cache-size total per account and trims
 * stored messages once it passes twice the configured size.
 */
package com.cisco.bce.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.AlarmScheduler;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.StorageListener;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.label.AccountIdLabel;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientType;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.mail.internet.XmlConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MailEnvelopeService implements ServiceComponents {

    /**
     * Content cache shared by file lookups, cached values, config parsing and the message DAO's
     * size and trimming calls.
     */
    private ContentStorage cache;
    private DatabaseProvider database;
    /**
     * Built in the constructor from the context rather than injected; storeValue forwards to it.
     */
    private StorageListener objectCache;
    private Context context;
    private Handler handler;
    /**
     * Supplies named preference namespaces through getPreferences and the default preferences
     * through getAppPreferences.
     */
    private SettingsProvider preferenceSource;
    /**
     * Used only by getOrCreateAccount, to set the hasAccounts flag in the preferences named after
     * ApplicationContext.
     */
    private PreferencesProvider contextProvider;
    /**
     * Also returned by getStorage, so preference keys read through either name resolve against the
     * same strings.
     */
    private StringResources resources;

    public MailEnvelopeService(final SettingsProvider preferenceProvider, final ContentResolver contextResolver, final DatabaseProvider databaseProvider,
                               final ContentStorage contentCache, final Context applicationContext, final Handler handler,
                               final PreferencesProvider resourcesProvider, final StringResources stringResources) {
        preferenceSource = preferenceProvider;
        database = databaseProvider;
        cache = contentCache;
        context = applicationContext;
        this.handler = handler;
        objectCache = new AlarmScheduler(context);
        contextProvider = resourcesProvider;
        resources = stringResources;
    }

    /**
     * Rebuilds one preference namespace in a single commit. The five call-home counters are read
     * first and the editor is cleared. Base configuration from the cache is applied, then URLs,
     * email and server are written and the counters are put back.
     */
    private void saveSettings(String namespace, String configUri, String username, String domain, String fromEmail)
            throws IOException, ParserConfigurationException, SAXException {
        // Base configuration loaded from the content cache; EncryptionPrefs copies it into the
        // cleared editor, and the explicit writes below override any key it shares with them.
        Map customization = cache.loadBaseConfig();

        final SharedPreferences preferences = getPreferences(namespace);

        // save previous values
        String decryptedCount = preferences.getString(resources.getString(R.string.prefkey_call_home_decrypted_count), "0");
        String encryptedCount = preferences.getString(resources.getString(R.string.prefkey_call_home_encrypted_count), "0");
        String manageMessagesCount = preferences.getString(
                resources.getString(R.string.prefkey_call_home_manage_messages_count), "0");
        String manageMessagesUsageCount = preferences.getString(resources
                .getString(R.string.prefkey_call_home_manage_messages_usage_count), "0");
        String recipientsCount = preferences.getString(
                resources.getString(R.string.prefkey_call_home_recipients_count), "0");

        final SharedPreferences.Editor editor = preferences.edit();
        // clear() drops every key in the namespace on commit, which is why the counters were read
        // beforehand; a counter that was absent comes back as the string "0".
        editor.clear();

        // set values to the target settings
        new EncryptionPrefs(getStorage()).applyParamsToPrefs(customization, editor);

        // The three URL keys are written only with a non-null configUri; otherwise they keep only
        // what the base configuration put into the editor.
        if (configUri != null) {

            // store the server urls
            PreferenceUtils.putPreferenceValue(getStorage(), editor, getStorage().getString(R.string.prefkey_external_secure_url),
                    configUri);
            PreferenceUtils.putPreferenceValue(getStorage(), editor, getStorage().getString(R.string.prefkey_external_unsecure_url),
                    "http://" + username);
            PreferenceUtils.putPreferenceValue(getStorage(), editor, getStorage().getString(R.string.prefkey_forgot_password_url),
                    domain);
        }

        // set user email
        PreferenceUtils.putPreferenceValue(getStorage(), editor, getStorage().getString(R.string.prefkey_account_email), fromEmail);
        
        // set account server
        PreferenceUtils.putPreferenceValue(getStorage(), editor, getStorage().getString(R.string.prefkey_account_server), username);

        // restore call home counters
        PreferenceUtils.putPreferenceValue(resources, editor, resources.getString(R.string.prefkey_call_home_decrypted_count),
                decryptedCount);
        PreferenceUtils.putPreferenceValue(resources, editor, resources.getString(R.string.prefkey_call_home_encrypted_count),
                encryptedCount);
        PreferenceUtils.putPreferenceValue(resources, editor, resources
                .getString(R.string.prefkey_call_home_manage_messages_count), manageMessagesCount);
        PreferenceUtils.putPreferenceValue(resources, editor, resources
                .getString(R.string.prefkey_call_home_manage_messages_usage_count), manageMessagesUsageCount);
        PreferenceUtils.putPreferenceValue(resources, editor, resources.getString(
                R.string.prefkey_call_home_recipients_count), recipientsCount);

        // commit() writes synchronously, so the namespace holds the new values before
        // getOrCreateAccount continues to its database lookups.
        editor.commit();
    }

    /**
     * Stores the bytes in the content cache under the URI; a FileNotFoundException from the cache
     * ends the write without an error, while other IOExceptions propagate to writeUriData.
     */
    private void writeCache(Uri fileUri, byte[] data) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            cache.putObject(fileUri, data);

        } catch (FileNotFoundException e) {
            return;
        } finally {
            if (null != in) {
                in.close();
            }
            if (null != out) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Delegates to ContentStorage.getFile; getFileForUri turns its FileNotFoundException into
     * null.
     */
    private File openCacheFile(Uri fileUri) throws FileNotFoundException {
        return cache.getFile(fileUri);
    }

    /**
     * Persists the envelope in the bundle, records recipients on encrypt, marks the owner's read
     * time on a decrypted sent message, and writes the stored envelope back into the bundle.
     */
    @Override
    public long processBundle(Bundle mailEnvelope) throws IOException, ParserConfigurationException, SAXException {
        // Holds the row id from the insert or lookup, then is overwritten by getMessageSize, so
        // the caller receives the stored message size rather than the id.
        long resultId = 0;
        // One instant serves as both the received and the expiration time below.
        Calendar cal = Calendar.getInstance();

        // All four model objects are decoded from the same bundle, which is read again by
        // Message.fromBundle and written to at the end.
        final Request request = Request.fromBundle(mailEnvelope);
        final Auth auth = Auth.fromBundle(mailEnvelope);
        final AndroidEnvelopeCover emailCover = AndroidEnvelopeCover.fromBundle(mailEnvelope);
        final AndroidEnvelopeContent emailBody = AndroidEnvelopeContent.fromBundle(mailEnvelope);

        // create mail envelope object to be persisted (or updated)
        final String ownerAddress = auth.getUsername();
        String displayName = emailCover.getThreadTopic();
        // A missing thread topic falls back to the literal "offline", which then names the server
        // in account lookup, in the preference namespace label and in the envelope summary.
        if (displayName == null) {
            displayName = "offline";
        }

        final String domain = emailBody.getContentType();
        final String configUri = emailCover.getSignature();
        final Folder folder = request.getFolder();
        final RequestStatus operation = request.getOperation();

        // May rewrite preferences and create account and SecureAccount rows; the returned account
        // carries the SecureAccount id in its flags, copied into modifiedTime below.
        final Account account = getOrCreateAccount(ownerAddress, displayName, domain, configUri);
        // The owner as a recipient with no display name; the list membership tests below compare
        // against it.
        final SingleRecipient dummyO = new SingleRecipient(null, ownerAddress);
        final List<SingleRecipient> recipients = emailCover.getToRecipients();
        final List<SingleRecipient> ccRecipients = emailCover.getCcRecipients();
        final List<SingleRecipient> bccRecipients = emailCover.getBccRecipients();
        // On encrypt, the owner is added to BCC when absent from all three lists, so the sender
        // also gets a recipient row: To [b], Cc [], Bcc [] becomes Bcc [owner]. The same list
        // object is then set on the envelope.
        if ((operation == RequestStatus.ENCRYPT)
                && !(recipients.contains(dummyO) || ccRecipients.contains(dummyO) || bccRecipients.contains(dummyO))) {
            bccRecipients.add(dummyO);
        }

        final Message envelope = new Message();
        envelope.setRfcMessageId(emailCover.getMessageId());
        envelope.setFilePath(emailCover.getReferences());
        envelope.setSenderEmail(emailCover.getSender());
        envelope.setAccount(account);
        envelope.setSubject(emailCover.getSubject());
        envelope.setSentTime(emailCover.getTimestamp());
        envelope.setReceivedTime(cal.getTimeInMillis());
        envelope.setExpirationTime(cal.getTimeInMillis());
        envelope.setRead(emailCover.isReceiptRequested());
        envelope.setRecipients(recipients);
        envelope.setCcRecipients(ccRecipients);
        envelope.setBccRecipients(bccRecipients);
        envelope.setMessageType(emailCover.getRetryCount());
        envelope.setPriority(emailCover.getPriority());
        envelope.setFolder(folder);
        envelope.setEncrypted(emailCover.isFlagged());
        envelope.setModifiedTime(account.getFlags());
        envelope.setSummary(displayName);
        envelope.setAttachmentInfo(configUri);

        // copy sync timestamps from the message in the bundle
        final Message localCopy = Message.fromBundle(mailEnvelope);
        // Sync timestamps come from a Message carried in the same bundle, not from the cover; zero
        // means the bundle carried none.
        envelope.setLastSyncTime(localCopy.getLastSyncTime());
        envelope.setDownloadedTime(localCopy.getDownloadedTime());

        DatabaseProvider databaseProvider = DatabaseManager.getDatabase();
        // The lookup key is the account, an empty partition string, the RFC message id and the
        // folder code, so the request's folder must be non-null.
        final Message existing = databaseProvider.getMessageDao().findMessageInPartition(account, "", envelope.getRfcMessageId(),
                envelope.getFolder().getCode());
        // A new envelope is inserted and the returned row id is kept; a known one is updated in
        // place under its existing id.
        if (null == existing) {
            // we've never seen this envelope before
            resultId = databaseProvider.getMessageDao().insertMessage(envelope, new AccountLabel(account));
        } else {
            // grab the envelope's primary key id
            resultId = existing.getId();

            // update the local representation with previous id
            envelope.setId(existing.getId());
            // Zero means the bundle had no value, so the stored one is kept: bundle 0 with stored
            // 5000 gives 5000, while bundle 7000 replaces it.
            if (envelope.getLastSyncTime() == 0) {
                envelope.setLastSyncTime(existing.getLastSyncTime());
            }
            if (envelope.getDownloadedTime() == 0) {
                envelope.setDownloadedTime(existing.getDownloadedTime());
            }

            // update the local representation in the database
            databaseProvider.getMessageDao().update(envelope, new AccountLabel(account));
        }
        // The recipient rows below read envelope.getId(), so the id must be set before they are
        // built.
        envelope.setId(resultId);

        resultId = databaseProvider.getMessageDao().getMessageSize(cache, account, envelope.getRfcMessageId());

        // Sets collapse recipients that compare equal within one list, and cross-list duplicates
        // are dropped in TO, CC, BCC order. For example, To [a], Cc [a, b], Bcc [a, b, c] stores a
        // as TO, b as CC and c as BCC.
        if (operation == RequestStatus.ENCRYPT) {
            Set<SingleRecipient> toRecipientsSet = new HashSet<>(recipients);
            Set<SingleRecipient> ccRecipientsSet = new HashSet<>(ccRecipients);
            Set<SingleRecipient> bccRecipientsSet = new HashSet<>(bccRecipients);
            // headers maps the references value to an expiration time and serverIDs maps a
            // normalized address to a server id; Bundle getters return 0 for a missing key, so
            // absent entries are stored as 0.
            Bundle headers = emailCover.getHeaderExtras();
            Bundle serverIDs = emailCover.getBodyExtras();
            RecipientDetails recipientDetails;
            // store TO recipients locally with the server ids from the bundle
            if (recipients.size() > 0) {
                for (SingleRecipient toRecipient : toRecipientsSet) {
                    // Recipients with a null or empty normalized address are skipped and get no
                    // row.
                    if (!TextUtils.isEmpty(toRecipient.getNormalizedAddress())) {
                        recipientDetails = new RecipientDetails();
                        recipientDetails.setAccountId(account.getId());
                        // Each new row starts with bbId 0, read time 0, unlocked and with an empty
                        // lock comment; the decrypt branch later fills in the read time.
                        recipientDetails.setBbId(0L);
                        recipientDetails.setMessageId(envelope.getId());
                        recipientDetails.setRecipientEmail(toRecipient.getNormalizedAddress());
                        recipientDetails.setRecipientType(RecipientType.TO);
                        recipientDetails.setReadTime(0L);
                        recipientDetails.setLocked(false);
                        recipientDetails.setLockComment("");
                        recipientDetails.setExpirationTime(headers.getLong(emailCover.getReferences()));
                        recipientDetails.setServerId(serverIDs.getInt(toRecipient.getNormalizedAddress()));
                        databaseProvider.getServerDao().save(recipientDetails,
                                new AccountIdLabel(account));
                    }
                }
            }

            // store CC recipients locally with the server ids from the bundle
            if (ccRecipients.size() > 0) {
                // Addresses already stored as TO are dropped from ccRecipientsSet, which the loop
                // below iterates.
                for (SingleRecipient toRecipient : toRecipientsSet) {
                    ccRecipientsSet.remove(toRecipient);
                }
                for (SingleRecipient ccRecipient : ccRecipientsSet) {
                    if (!TextUtils.isEmpty(ccRecipient.getNormalizedAddress())) {
                        recipientDetails = new RecipientDetails();
                        recipientDetails.setAccountId(account.getId());
                        recipientDetails.setBbId(0L);
                        recipientDetails.setMessageId(envelope.getId());
                        recipientDetails.setRecipientEmail(ccRecipient.getNormalizedAddress());
                        recipientDetails.setRecipientType(RecipientType.CC);
                        recipientDetails.setReadTime(0L);
                        recipientDetails.setLocked(false);
                        recipientDetails.setLockComment("");
                        recipientDetails.setExpirationTime(headers.getLong(emailCover.getReferences()));
                        recipientDetails.setServerId(serverIDs.getInt(ccRecipient.getNormalizedAddress()));
                        databaseProvider.getServerDao().save(recipientDetails,
                                new AccountIdLabel(account));
                    }
                }
            }

            // store BCC recipients locally with the server ids from the bundle
            if (bccRecipients.size() > 0) {
                // Addresses already stored as TO or CC are dropped from bccRecipientsSet, which
                // the loop below iterates.
                for (SingleRecipient toRecipient : toRecipientsSet) {
                    bccRecipientsSet.remove(toRecipient);
                }
                // When the CC block ran, ccRecipientsSet was already pruned of TO addresses; when
                // the CC list was empty, the set is empty too and this loop removes nothing.
                for (SingleRecipient ccRecipient : ccRecipientsSet) {
                    bccRecipientsSet.remove(ccRecipient);
                }
                for (SingleRecipient bccRecipient : bccRecipientsSet) {
                    if (!TextUtils.isEmpty(bccRecipient.getNormalizedAddress())) {
                        recipientDetails = new RecipientDetails();
                        recipientDetails.setAccountId(account.getId());
                        recipientDetails.setBbId(0L);
                        recipientDetails.setMessageId(envelope.getId());
                        recipientDetails.setRecipientEmail(bccRecipient.getNormalizedAddress());
                        recipientDetails.setRecipientType(RecipientType.BCC);
                        recipientDetails.setReadTime(0L);
                        recipientDetails.setLocked(false);
                        recipientDetails.setLockComment("");
                        recipientDetails.setExpirationTime(headers.getLong(emailCover.getReferences()));
                        recipientDetails.setServerId(serverIDs.getInt(bccRecipient.getNormalizedAddress()));
                        databaseProvider.getServerDao().save(recipientDetails,
                                new AccountIdLabel(account));
                    }
                }
            }
        } else if (operation == RequestStatus.DECRYPT) {

            // check if it is sent folder
            if (folder == Folder.SENT) {

                // find the recipient list that holds the owner
                RecipientType type = (recipients.contains(dummyO)
                        ? RecipientType.TO : (ccRecipients.contains(dummyO) ? RecipientType.CC
                        : RecipientType.BCC));

                // update the read_time of recipient
                RecipientDetails recipientDetails = databaseProvider.getServerDao().findRecipient(account.getId(), dummyO.getNormalizedAddress(), envelope.getId(), type.getValue());
                // The owner's type is chosen as TO, then CC, else BCC, which matches the default
                // BCC placement on encrypt; when no row matches, nothing is updated.
                if (null != recipientDetails) {
                    // Read time is the wall-clock time in milliseconds at decryption.
                    recipientDetails.setReadTime(System.currentTimeMillis());
                    databaseProvider.getServerDao().save(recipientDetails, new AccountIdLabel(account));
                }
            }
        }

        // The envelope, now carrying its row id, is written back into the caller's bundle under
        // the Message class name.
        mailEnvelope.putParcelable(Message.class.getName(), envelope);

        return resultId;
    }

    @Override
    public SharedPreferences getPreferences(String key) {
        // saveSettings passes the account/server label here and setAccountStatus passes the
        // account's label, so each gets its own namespace.
        SharedPreferences instance = preferenceSource.getSharedPreferences2(key);
        return instance;
    }

    @Override
    public ContentStorage getAppController() {
        return cache;
    }

    /**
     * Resolves the account for an owner and server, creating the Account and SecureAccount rows
     * when absent, and returns the account tagged with the server name and settings id.
     */
    public Account getOrCreateAccount(String ownerAddress, String displayName,
                                      String domain, String configUri) throws IOException, ParserConfigurationException, SAXException {
        SecureAccount settings = null;
        // The config URI is built from owner and server joined by an underscore; its authority, a
        // slash and its path form the namespace label, which is also stored in a new
        // SecureAccount.
        final Uri uri = UriBuilder.configUri(ownerAddress + "_" + displayName);
        final String label = uri.getAuthority() + "/" + uri.getPath();
        // Preferences are rewritten only when encryption is not yet enabled for this owner and
        // server, so an enabled pair keeps its current settings.
        if (!MailAccountUtils.isEncryptionEnabled(context, ownerAddress, displayName)) {
            saveSettings(label, domain, displayName, configUri, ownerAddress);
        }

        // Accounts are keyed by email alone; a missing one is saved with an empty first field and
        // the saved object is cast back to Account.
        Account account = database.getAccountDao().findByEmail(ownerAddress);
        if (null == account) {
            Account identity = new Account("", ownerAddress);
            account = (Account) database.getAccountDao().save(identity, new EmptyLabel());
        }
        final long accountId = account.getId();
        // There is one SecureAccount per account id and server name; an existing record is reused
        // as is, and its stored label, domain and URI are not refreshed.
        settings = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(accountId, displayName);
        if (null == settings) {
            settings = new SecureAccount(accountId, displayName, label, domain, configUri);
            database.getContactDao().save(settings, new EmptyLabel());
        }

        final SharedPreferences preferences = contextProvider.getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);
        // The hasAccounts flag is set on every call, not only when an account is created.
        preferences.edit().putBoolean("hasAccounts", true).commit();
        // These values are set only on the returned object; processBundle reads the flags as the
        // settings id.
        account.setUserName(displayName);
        account.setFlags(settings.getId());

        return account;
    }

    @Override
    public File getFileForUri(Uri fileUri) {
        File fileToSend = null;
        try {
            fileToSend = openCacheFile(fileUri);
        } catch (FileNotFoundException e) {
            // a missing file yields null
        }
        return fileToSend;
    }

    /**
     * Adds messageSize to the account's running cache total and, once the total passes the limit,
     * lets the message DAO delete stored messages and report the new total.
     */
    @Override
    public void setAccountStatus(int messageSize, Account account) {
        final SharedPreferences accountSettings = getPreferences(account.getLabel());
        final SharedPreferences.Editor settingsEditor = accountSettings.edit();
        // The default comes from a string resource parsed as an integer, so a non-numeric resource
        // throws NumberFormatException.
        final int defaultEnvelopeCacheSize = Integer.valueOf(getStorage().getString(R.string.pref_dv_cache_envelope_size));
        // The limit is twice the configured size scaled by 1024*1024: a setting of 5 gives 2 * 5 *
        // 1024 * 1024 = 10485760. The getInt value times 1024 is computed as an int before it is
        // widened to long.
        final long maxEnvelopeCacheSize = 2L * (accountSettings.getInt(
                getStorage().getString(R.string.prefkey_cache_envelope_size),
                defaultEnvelopeCacheSize) * 1024 * 1024L);
        // The stored total plus this message, for example 10000000 + 600000 = 10600000, which
        // exceeds 10485760 and triggers trimming.
        long currentEnvelopeCacheSize = accountSettings.getLong(
                getStorage().getString(R.string.prefkey_current_cache_envelope_size),
                0L) + messageSize;

        if (currentEnvelopeCacheSize > maxEnvelopeCacheSize) {
            // The DAO's returned size replaces the running total, so the saved figure reflects its
            // deletions.
            currentEnvelopeCacheSize = database.getMessageDao().deleteAccountMessagesForSize(cache, account,
                    currentEnvelopeCacheSize, maxEnvelopeCacheSize);
        }
        // The total is saved whether or not trimming ran.
        settingsEditor.putLong(getStorage().getString(R.string.prefkey_current_cache_envelope_size), currentEnvelopeCacheSize).commit();
    }

    @Override
    public void writeUriData(Uri fileUri, byte[] data) {
        try {
            // Delegates to writeCache; an IOException ends here and is not passed to the caller.
            writeCache(fileUri, data);
        } catch (IOException ex) {
        }
    }

    @Override
    public void storeValue(String key, Serializable value, long expiredTimeInSeconds, boolean autoWipeOnExpire) {
        // Forwards to the AlarmScheduler with the content cache, passing the expiry in seconds and
        // the auto-wipe flag through unchanged.
        objectCache.onValueStored(cache, key, value, expiredTimeInSeconds, autoWipeOnExpire);
    }

    @Override
    public SharedPreferences getAppPreferences() {
        return preferenceSource.getDefaultPreferences();
    }

    @Override
    public Map parseUri(Uri configUri) throws IOException, ParserConfigurationException, SAXException {
        // The cached object for the URI is cast to bytes, so it must have been stored as a byte
        // array.
        byte[] fileData = (byte[]) getAppController().getObject(configUri);
        // Decodes with the platform default charset before XmlConfig parses the text into a
        // property map.
        String fileDataString = new String(fileData);
        final Map props = new XmlConfig(fileDataString).getProperties();
        return props;
    }

    @Override
    public StringResources getStorage() {
        // Same StringResources instance as the resources field.
        return resources;
    }


    @Override
    public DatabaseProvider getDatabase() {
        return database;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
