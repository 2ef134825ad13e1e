/*
 * Static helpers for mail account setup and use. Form checks read the setup views, mark the first
 * bad field and show an alert dialog through the hosting activity. IMAP and SMTP helpers build
 * JavaMail sessions, connect to test credentials, and return failures as Exception values instead
 * of throwing them. Folder helpers list server folders to resolve trash and sent names and store
 * the result per account. Passwords live in content storage under a type-and-account key, and
 * encryption state is read from per-address shared preferences.
 */
package com.cisco.bce.emailclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountFolder;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.sync.error.FolderSyncException;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.fragment.view.AccountSetupViewHolder;
import com.cisco.bce.fragment.view.ServerSetupView;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.LoadImapFolderService;
import com.cisco.bce.service.MailSessionProperties;
import com.cisco.bce.ui.AddAccountScreen;
import com.cisco.bce.ui.MailAccountSettingsScreen;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.h.SlashEscaper;
import com.norsarix.util.InternetAddressUtil;
import com.sun.mail.imap.IMAPFolder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MailAccountUtils {

    /**
     * getSecurePassword and setSecurePassword append "_" and the account id to this prefix, so
     * account 7 uses "email_server_imap_password_7" and its SMTP password a separate key.
     */
    private static final String EMAIL_SERVER_IMAP_PASSWORD = "email_server_imap_password";

    private static final String EMAIL_SERVER_SMTP_PASSWORD = "email_server_smtp_password";

    /**
     * The normalized address is compared with exact, case-sensitive equals; non-matching
     * recipients are returned in their toString form, in order, duplicates kept, and an empty list
     * gives an empty array.
     */
    public static String[] filterRecipientsExcluding(List<SingleRecipient> recipients,
            String aliasAddress) {

        List<String> filteredRecipients = new ArrayList<String>();
        for (int i = 0; i < recipients.size(); i++) {
            if (!recipients.get(i).getNormalizedAddress().equals(aliasAddress)) {
                filteredRecipients.add(recipients.get(i).toString());
            }
        }

        String[] result = new String[filteredRecipients.size()];
        int i = 0;
        // Copies the filtered list into the array one by one, with i as the shared index.
        for (Iterator<String> iterator = filteredRecipients.iterator(); iterator.hasNext(); i++) {
            result[i] = iterator.next();
        }

        return result;
    }

    /**
     * An account already in the database opens its settings screen, with the account passed as a
     * parcelable; an unsaved one goes back to the add-account flow as type OTHER.
     */
    public static Intent createAccountSettingsIntent(Context context, Account account) {
        Intent intent = null;
        if (MailAccountUtils.isAccountSaved(account)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Account.class.getName(), account);
            intent = new Intent(context, MailAccountSettingsScreen.class);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(context, AddAccountScreen.class);
            intent.putExtra("ACCOUNT_TYPE", AccountType.OTHER);
            intent.putExtra(Account.class.getName(), account);
        }

        return intent;
    }

    /**
     * Defaults to the generic incoming-settings message; a handshake failure whose cause is an
     * SSLProtocolException keeps that message, other handshake failures point at the connection
     * type, and an authentication failure points at the address or password.
     */
    public static int getIncomingErrorResId(Throwable originalException) {

        int exceptionResId = R.string.invalid_incoming_server_settings;
        if (originalException instanceof SSLHandshakeException) {
            if (originalException.getCause() instanceof SSLProtocolException) {
                exceptionResId = R.string.invalid_incoming_server_settings;
            } else {
                exceptionResId = R.string.invalid_incoming_connection_type;
            }
        } else if (originalException instanceof AuthenticationFailedException) {
            exceptionResId = R.string.incorrect_incoming_email_address_or_password;
        }

        return exceptionResId;
    }

    /**
     * Outgoing counterpart of getIncomingErrorResId, with the same order of checks and the
     * outgoing strings.
     */
    public static int getOutgoingErrorResId(Throwable originalException) {

        int exceptionResId = R.string.invalid_outgoing_server_settings;
        if (originalException instanceof SSLHandshakeException) {
            if (originalException.getCause() instanceof SSLProtocolException) {
                exceptionResId = R.string.invalid_outgoing_server_settings;
            } else {
                exceptionResId = R.string.invalid_outgoing_connection_type;
            }
        } else if (originalException instanceof AuthenticationFailedException) {
            exceptionResId = R.string.incorrect_outgoing_email_address_or_password;
        }

        return exceptionResId;
    }

    /**
     * The store opened here is not closed, so it stays connected for as long as the caller uses
     * the returned folder.
     */
    public static IMAPFolder getImapFolder(EmailAccount emailAccount, Session session, String name)
            throws MessagingException {
        Store store = connectImapStore(emailAccount, session);
        IMAPFolder imapFolder = (IMAPFolder) store.getFolder(name);

        return imapFolder;
    }

    /**
     * Returns a bare Exception only as a non-null marker that an account with this email already
     * exists, and null otherwise.
     */
    public static Exception findExistingAccountError(String emailId) {

        Exception exception = null;

        Account account =
                DatabaseManager.getDatabase().getAccountDao().findByEmail(emailId);
        if (account != null) {
            exception = new Exception();
        }

        return exception;
    }

    /**
     * Null means the IMAP login succeeded; anything else is the failure.
     */
    public static Exception checkImapAccount(EmailAccount emailAccount) {
        Session session = createImapSession(emailAccount.getIncomingPort());
        return checkImapConnection(emailAccount, session);
    }

    public static String getImapPassword(long accountId) {
        return getSecurePassword(EMAIL_SERVER_IMAP_PASSWORD, accountId);
    }

    /**
     * Both the read and connect timeouts are 60000 ms.
     */
    public static Session createImapSession(int securityType) {
        final java.util.Properties properties = new java.util.Properties();
        properties.put("mail.imap.timeout", "60000");
        properties.put("mail.imap.connectiontimeout", "60000");
        properties.put("mail.imap.fetchsize", 314571); // chunks of around 300kb
        properties.setProperty("mail.imap.partialfetch", "false");

        // 1: SSL, 2: SSL accepting any certificate, 3: STARTTLS,
        // 4: STARTTLS accepting any certificate, anything else: no encryption
        switch (securityType) {
            // Cases 2 and 4 match 1 and 3 but also turn off the server identity check and trust
            // any certificate ("*").
            case 1:
                properties.put("mail.imap.ssl.enable", "true");
                properties.put("mail.imap.starttls.enable", "false");
                break;
            case 3:
                properties.put("mail.imap.ssl.enable", "false");
                properties.put("mail.imap.starttls.enable", "true");
                break;
            case 4:
                properties.put("mail.imap.ssl.enable", "false");
                properties.put("mail.imap.starttls.enable", "true");
                properties.put("mail.imap.ssl.checkserveridentity", "false");
                properties.put("mail.imap.ssl.trust", "*");
                break;
            case 2:
                properties.put("mail.imap.ssl.enable", "true");
                properties.put("mail.imap.starttls.enable", "false");
                properties.put("mail.imap.ssl.checkserveridentity", "false");
                properties.put("mail.imap.ssl.trust", "*");
                break;
            // Covers 0 and every value not listed, so the connection is unencrypted.
            default:
                properties.put("mail.imap.ssl.enable", "false");
                properties.put("mail.imap.starttls.enable", "false");
                break;
        }

        // getInstance builds a new Session from these properties instead of reusing the shared
        // default session.
        final Session session = Session.getInstance(properties);

        return session;
    }

    /**
     * Returns null when connect and close succeed, otherwise the MessagingException, with
     * authentication failures caught first though kept the same way.
     */
    public static Exception testSmtpConnection(EmailAccount account) {

        String hostname = account.getIncomingUsername();
        String smtpAccount = account.getOutgoingUsername();
        String smtpPassword = account.getOutgoingPassword();
        int port = Integer.valueOf(account.getOutgoingSecurity());

        int securityType = account.getIncomingSecurity();
        // A security type of 0 is replaced by the per-host default, so a host of
        // "smtp.example.com" gets 3; unknown hosts stay 0.
        if (securityType == 0) {
            securityType = getConnectionTypeForHost(hostname);
        }

        Exception exceptionFound = null;
        try {
            java.util.Properties properties = MailSessionProperties.create(securityType);
            Session session = Session.getInstance(properties);
            Transport transport = session.getTransport("smtp");
            transport.connect(hostname, port, smtpAccount, smtpPassword);
            transport.close();
        } catch (AuthenticationFailedException authenticationFailedException) {
            exceptionFound = authenticationFailedException;
        } catch (MessagingException messagingException) {
            exceptionFound = messagingException;
        }

        return exceptionFound;
    }

    /**
     * Builds the map anew on every call and scans it with exact, case-sensitive matching; 0 means
     * no known host.
     */
    private static int getConnectionTypeForHost(String hostName) {
        Map<String, Integer> serverPortMap = new ServerPortMap();

        Set<Map.Entry<String, Integer>> serverPortSet = serverPortMap.entrySet();

        for (Map.Entry<String, Integer> entry : serverPortSet) {
            if (entry.getKey().equals(hostName)) {
                return entry.getValue();
            }
        }

        return 0;
    }

    /**
     * Connects and closes at once only to prove the server and credentials work; null means
     * success and any failure is returned, not thrown.
     */
    public static Exception checkImapConnection(EmailAccount emailAccount, Session session) {
        try {
            if (false) {
                throw (FolderSyncException) null;
            }
            Store store = connectImapStore(emailAccount, session);
            store.close();
            return null;
        } catch (NoSuchProviderException e) {
            return e;
        } catch (MessagingException e) {
            return e;
        } catch (FolderSyncException fse) {
            return fse;
        }
    }

    /**
     * The "*" pattern lists folders at every level below the default folder. The store is closed
     * before returning, and callers here read only full names and attributes from the folders.
     */
    public static javax.mail.Folder[] listFolders(EmailAccount emailAccount, Session session)
            throws MessagingException {
        Store store = connectImapStore(emailAccount, session);
        javax.mail.Folder folder = null;

        folder = store.getDefaultFolder();
        javax.mail.Folder[] folders = folder.list("*");

        store.close();
        return folders;
    }

    /**
     * Null when no mapping row exists for this account and folder code.
     */
    public static String getMappedFolderName(long account, Folder folder) {
        final String mappedFolderName;
        AccountFolder accountFolder =
                DatabaseManager.getDatabase().getAccountFolderDao().findByAccountAndType(account, folder.getCode());
        if (accountFolder == null) {
            mappedFolderName = null;
        } else {
            mappedFolderName = accountFolder.getName();
        }
        return mappedFolderName;
    }

    /**
     * The stored trash mapping wins if the server has a folder with that name, ignoring case.
     * Otherwise the last folder flagged \Trash is used, since that loop does not break. Failing
     * that, the first folder named "deleted items", "deleted messages", "deleted" or "trash", in
     * any case, is returned in the server's own spelling. If nothing matches the result is an
     * empty string, and each call opens a new IMAP connection through listFolders.
     */
    public static String findTrashFolderName(long account, EmailAccount emailAccount,
            Session session) throws MessagingException {
        String configuredTrash = getMappedFolderName(account, Folder.TRASH);
        javax.mail.Folder[] folders = listFolders(emailAccount, session);
        String trash = "";

        if (!containsFolder(folders, configuredTrash)) {
            for (javax.mail.Folder tempFolder : folders) {
                IMAPFolder imapFolder = (IMAPFolder) tempFolder;
                String folderName = imapFolder.getFullName();

                if (null != imapFolder.getAttributes()) {
                    for (String attr : imapFolder.getAttributes()) {
                        if (attr.equals("\\Trash")) {
                            trash = folderName;
                        }
                    }
                }
            }

            // Example: with no mapping and folders "INBOX" and "Deleted Items" that carry no
            // attributes, this pass returns "Deleted Items".
            if (trash.isEmpty()) {
                for (javax.mail.Folder tempFolder : folders) {
                    IMAPFolder imapFolder = (IMAPFolder) tempFolder;
                    String folderName = imapFolder.getFullName();

                    if (configuredTrash != null && !configuredTrash.isEmpty()
                            && folderName.equalsIgnoreCase(configuredTrash)) {
                        trash = configuredTrash;
                        break;
                    }

                    if (folderName.equalsIgnoreCase("deleted items")) {
                        trash = folderName;
                        break;
                    } else if (folderName.equalsIgnoreCase("deleted messages")) {
                        trash = folderName;
                        break;
                    } else if (folderName.equalsIgnoreCase("deleted")) {
                        trash = folderName;
                        break;
                    } else if (folderName.equalsIgnoreCase("trash")) {
                        trash = folderName;
                        break;
                    }
                }
            } else {
                return trash;
            }
        } else {
            trash = configuredTrash;
        }

        return trash;
    }

    /**
     * Resolved like findTrashFolderName but with the \Sent attribute and sent names. Every full
     * name is added to folderList, but only when the stored mapping is not found on the server.
     */
    public static String findSentFolderName(long account, EmailAccount emailAccount,
            Session session, List<String> folderList) throws MessagingException {
        String configuredSentFolder = getMappedFolderName(account, Folder.SENT);
        javax.mail.Folder[] folders = listFolders(emailAccount, session);
        String sentFolder = "";

        if (!containsFolder(folders, configuredSentFolder)) {
            for (javax.mail.Folder tempFolder : folders) {
                IMAPFolder imapFolder = (IMAPFolder) tempFolder;
                String folderName = imapFolder.getFullName();
                folderList.add(folderName);

                if (null != imapFolder.getAttributes()) {
                    for (String attr : imapFolder.getAttributes()) {

                        if (attr.equals("\\Sent")) {
                            sentFolder = folderName;
                        }
                    }
                }
            }

            if (sentFolder.isEmpty()) {
                for (javax.mail.Folder tempFolder : folders) {
                    IMAPFolder imapFolder = (IMAPFolder) tempFolder;
                    String folderName = imapFolder.getFullName();

                    if (configuredSentFolder != null && !configuredSentFolder.isEmpty()
                            && folderName.equalsIgnoreCase(configuredSentFolder)) {
                        sentFolder = configuredSentFolder;
                        break;
                    }

                    // Unlike the trash search, fixed spellings are returned, so a server folder
                    // named "SENT ITEMS" gives "Sent Items".
                    if (folderName.equalsIgnoreCase("sent items")) {
                        sentFolder = "Sent Items";
                        break;
                    } else if (folderName.equalsIgnoreCase("sent messages")) {
                        sentFolder = "Sent Messages";
                        break;
                    } else if (folderName.equalsIgnoreCase("sent")) {
                        sentFolder = "Sent";
                        break;
                    }
                }
            } else {
                return sentFolder;
            }
        } else {
            sentFolder = configuredSentFolder;
        }

        return sentFolder;
    }

    /**
     * Registers JavaMail content handlers for HTML, XML, plain text, multipart and attached
     * messages on the default command map, so JavaBeans Activation can convert these MIME types.
     * The cast throws if the default map is not a MailcapCommandMap.
     */
    public static void registerMailcapHandlers() {
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    /**
     * Insert-or-update for the account and folder code: a new row is created when none exists,
     * otherwise only the name changes.
     */
    public static void setMappedFolderName(long account, Folder folder, String mappedName) {
        AccountFolder accountFolder =
                DatabaseManager.getDatabase().getAccountFolderDao().findByAccountAndType(account, folder.getCode());

        if (accountFolder == null) {
            accountFolder = new AccountFolder(account, folder.getCode(), mappedName);
        } else {
            accountFolder.setName(mappedName);
        }

        DatabaseManager.getDatabase().getAccountFolderDao()
                .save(accountFolder, new EmptyLabel());
    }

    public static void setImapPassword(long accountId, String password) {
        setSecurePassword(EMAIL_SERVER_IMAP_PASSWORD, accountId, password);
    }

    /**
     * context must be a BaseBCEActivity or the cast throws; the message id is turned into text
     * here, and the dialog has only an OK button.
     */
    public static void showValidationError(Context context, int titleId,
            int messageId) {
        ((BaseBCEActivity) context).showAlertDialog(ScreenId.VALIDATION_FAILED,
                R.drawable.icon_warning, titleId, context.getString(messageId),
                R.string.reply_ok, 0, new Bundle());
    }

    /**
     * Same as showValidationError, with arg filled into the message's format placeholder.
     */
    public static void showValidationErrorWithArg(Context context, int titleId,
            int messageId, String arg) {
        ((BaseBCEActivity) context).showAlertDialog(ScreenId.VALIDATION_FAILED,
                R.drawable.icon_warning, titleId, context.getString(messageId, arg),
                R.string.reply_ok, 0, new Bundle());
    }

    /**
     * The SYNC_LATEST flag and the account and folder ids travel as service extras to
     * LoadImapFolderService.
     */
    public static void startLatestSync(Context context, long aliasId, long folderId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SYNC_LATEST", true);
        ExtrasBundle extrasBundle = new ExtrasBundle(bundle);
        extrasBundle.setAccountId(aliasId);
        extrasBundle.setFolderId(folderId);
        startImapFolderService(context, extrasBundle.getBundle());
    }

    public static void startImapFolderService(Context context, Bundle extras) {
        Intent intent = new Intent(context, LoadImapFolderService.class);
        intent.putExtras(extras);
        context.startService(intent);
    }

    /**
     * Takes title and message as ready-made strings, despite the parameter names, and uses the
     * plain dialog variant.
     */
    public static void showValidationErrorMessage(Context context, String titleId,
            String messageId) {
        ((BaseBCEActivity) context).showPlainDialog(ScreenId.VALIDATION_FAILED,
                R.drawable.icon_warning, titleId, messageId, R.string.reply_ok,
                0, new Bundle());
    }

    /**
     * The cause is read now, but the dialog is posted to the main looper so this can be called
     * from a worker thread.
     */
    public static void reportLoginError(Context context, Throwable originalexception, String type) {
        Throwable exception = originalexception;
        Throwable cause = originalexception.getCause();

        new Handler(Looper.getMainLooper()).post(new LoginErrorRunnable(exception, cause, type,
                context));
    }

    /**
     * Puts the error icon at the right-hand drawable slot and moves focus to the field, so the
     * user lands on the first failed input.
     */
    private static void markFieldInvalid(EditText field) {

        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
        field.requestFocus();
    }

    /**
     * Reads the stored bytes under the type_account password URI. A storage IOException is logged
     * and yields an empty string, so callers cannot tell a missing password from an empty one.
     */
    private static String getSecurePassword(String type, long account) {
        ContentStorage storage =
                (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        final String password;
        try {
            password = new String((byte[]) storage.getObject(
                    UriBuilder.passwordUri(type + "_" + account)));
        } catch (IOException ioe) {
            ApplicationContext.getAppComponent().warn(
                    MailAccountUtils.class.getName() + ".getSecurePassword: "
                            + "Password is empty");
            return "";
        }
        return password;
    }

    /**
     * Encodes the password as UTF-8; a storage failure is only logged, so the caller gets no
     * signal that nothing was saved.
     */
    private static void setSecurePassword(String type, long account, String password) {
        ContentStorage storage =
                (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        try {
            storage.putObject(UriBuilder.passwordUri(type + "_" + account), password
                    .getBytes(Charset.forName("UTF-8")));
        } catch (IOException ioe) {
            ApplicationContext.getAppComponent()
                    .onMessage(MailAccountUtils.class.getName() + ".setSecurePassword: "
                            + ExceptionUtils.getFullStackTrace(ioe));
        }
    }

    public static String getSmtpPassword(long accountId) {
        return getSecurePassword(EMAIL_SERVER_SMTP_PASSWORD, accountId);
    }

    public static void setSmtpPassword(long accountId, String smtpPassword) {
        setSecurePassword(EMAIL_SERVER_SMTP_PASSWORD, accountId, smtpPassword);
    }

    /**
     * Checks the email, then the password, stopping at the first failure with a dialog. Both
     * values are trimmed, so an all-space password counts as empty.
     */
    public static boolean validateLoginForm(Context context, AccountSetupViewHolder viewHolder) {

        String enteredEmail = viewHolder.getEmailField().getText()
                .toString().trim();
        if (TextUtils.isEmpty(enteredEmail) || !isValidEmail(enteredEmail, null)) {
            markFieldInvalid(viewHolder.getEmailField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_email);
            return false;
        } else {
            clearFieldError(viewHolder.getEmailField());
        }

        String enteredPassword = viewHolder.getPasswordField()
                .getText().toString().trim();
        if (TextUtils.isEmpty(enteredPassword)) {
            markFieldInvalid(viewHolder.getPasswordField());
            showValidationError(context, R.string.cannot_login, R.string.msg_password_required);
            return false;
        } else {
            clearFieldError(viewHolder.getPasswordField());
        }

        return true;
    }

    /**
     * Checks incoming host, username, password and port, then the same four outgoing fields,
     * stopping at the first failure. Usernames must be a single valid email address, and fields
     * that pass lose their error icon.
     */
    public static boolean validateServerSettings(Context context,
                                                 ServerSetupView serverSetupViewHolder) {

        String enteredHost = serverSetupViewHolder.getIncomingHostField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredHost)) {
            markFieldInvalid(serverSetupViewHolder.getIncomingHostField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_hostname);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getIncomingHostField());
        }

        String enteredUsername = serverSetupViewHolder.getIncomingUsernameField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredUsername) || !isValidEmail(enteredUsername, null)) {
            markFieldInvalid(serverSetupViewHolder.getIncomingUsernameField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_username);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getIncomingUsernameField());
        }

        String enteredPassword = serverSetupViewHolder.getIncomingPasswordField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredPassword)) {
            markFieldInvalid(serverSetupViewHolder.getIncomingPasswordField());
            showValidationError(context, R.string.cannot_login, R.string.msg_password_required);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getIncomingPasswordField());
        }

        String port = serverSetupViewHolder.getIncomingPortField().getText().toString().trim();
        int portNumber = 0;
        // An empty or non-numeric port stays 0 and is then rejected.
        if (!port.isEmpty()) {
            try {
                portNumber = Integer.valueOf(port);
            } catch (NumberFormatException nfe) {
                // Ignore, port number set to default 0
            }
        }

        // Only 1 to 65535 is accepted, so "993" passes while "0", "70000" and "abc" fail.
        if (portNumber <= 0 || portNumber > 65535) {
            markFieldInvalid(serverSetupViewHolder.getIncomingPortField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_port);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getIncomingPortField());
        }

        enteredHost = serverSetupViewHolder.getOutgoingHostField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredHost)) {
            markFieldInvalid(serverSetupViewHolder.getOutgoingHostField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_hostname);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getOutgoingHostField());
        }

        enteredUsername = serverSetupViewHolder.getOutgoingUsernameField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredUsername) || !isValidEmail(enteredUsername, null)) {
            markFieldInvalid(serverSetupViewHolder.getOutgoingUsernameField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_username);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getOutgoingUsernameField());
        }

        enteredPassword = serverSetupViewHolder.getOutgoingPasswordField().getText().toString().trim();
        if (TextUtils.isEmpty(enteredPassword)) {
            markFieldInvalid(serverSetupViewHolder.getOutgoingPasswordField());
            showValidationError(context, R.string.cannot_login, R.string.msg_password_required);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getOutgoingPasswordField());
        }

        port = serverSetupViewHolder.getOutgoingPortField().getText().toString().trim();
        portNumber = 0;
        if (!port.isEmpty()) {
            try {
                portNumber = Integer.valueOf(port);
            } catch (NumberFormatException nfe) {
                // Ignore, port number set to default 0
            }
        }

        if (portNumber <= 0 || portNumber > 65535) {
            markFieldInvalid(serverSetupViewHolder.getOutgoingPortField());
            showValidationError(context, R.string.cannot_login, R.string.msg_invalid_port);
            return false;
        } else {
            clearFieldError(serverSetupViewHolder.getOutgoingPortField());
        }

        return true;
    }

    /**
     * True only if an account with this id is already in the database.
     */
    public static boolean isAccountSaved(Account account) {
        return DatabaseManager.getDatabase().getAccountDao()
                .findById(account.getId()) != null;
    }

    /**
     * The input passes only if parsing yields exactly one address whose text equals the input
     * exactly; any parse exception gives false.
     */
    public static boolean isValidEmail(String email, String patterns) {
        InternetAddress[] mailAddresses;

        try {
            mailAddresses = InternetAddressUtil.parseAddresses(email, 1);
        } catch (Exception pe) {
            return false;
        }

        if (mailAddresses != null && mailAddresses.length != 0 && mailAddresses.length <= 1
                && email.equals(mailAddresses[0].getAddress())) {
            if (patterns != null && !patterns.isEmpty()) {
                // patterns are regular expressions separated by '~'
                String[] patternList = patterns.split("~");
                for (String pattern : patternList) {
                    if (email.matches(pattern)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Full names are compared ignoring case; a null or empty name always gives false, and every
     * folder must be an IMAPFolder or the cast throws.
     */
    public static boolean containsFolder(javax.mail.Folder[] folders, String folderName) {
        for (javax.mail.Folder tempFolder : folders) {
            IMAPFolder imapFolder = (IMAPFolder) tempFolder;
            String folderLongName = imapFolder.getFullName();

            if (folderName != null && !folderName.isEmpty()
                    && folderLongName.equalsIgnoreCase(folderName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same authority-and-path key that isEncryptionEnabled uses, but without escaping
     * slashes.
     */
    public static String getUriKey(String suffix1, String suffix2) {
        Uri prefUri = UriBuilder.configUri(suffix1 + "_" + suffix2);
        return prefUri.getAuthority() + "/" + prefUri.getPath();
    }

    /**
     * Stops at the first secure account with encryption on, and runs one contact query per stored
     * account.
     */
    public static boolean hasEncryptedAccount(Context context) {
        List<Account> accounts =
                DatabaseManager.getDatabase().getAccountDao().getAll();

        if (accounts != null && !accounts.isEmpty()) {
            for (Account account : accounts) {
                List<SecureAccount> secureAccounts = DatabaseManager.getDatabase().getContactDao()
                        .listByAccount(account.getId());

                if (secureAccounts != null && !secureAccounts.isEmpty()) {
                    for (SecureAccount acct : secureAccounts) {
                        if (MailAccountUtils.isEncryptionEnabled(context, account.getLabel(), acct.getServer())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Collects the ids of the secure accounts, not of the parent accounts, that have encryption
     * on.
     */
    public static String[] getEncryptedAccountIds(Context context) {
        List<String> encrpytedAccountIds = new ArrayList<>();

        List<Account> accounts =
                DatabaseManager.getDatabase().getAccountDao().getAll();

        for (Account account : accounts) {
            List<SecureAccount> secureAccounts = DatabaseManager.getDatabase().getContactDao()
                    .listByAccount(account.getId());
            if (secureAccounts != null && !secureAccounts.isEmpty()) {
                for (SecureAccount sAccount : secureAccounts) {
                    if (MailAccountUtils.isEncryptionEnabled(context, account.getLabel(),
                            sAccount.getServer())) {
                        encrpytedAccountIds.add(String.valueOf(sAccount.getId()));
                    }
                }
            }
        }
        return encrpytedAccountIds.toArray(new String[encrpytedAccountIds.size()]);
    }

    /**
     * The preferences file name comes from the label_address config URI with slashes escaped. The
     * edition defaults to the resource value, and encryption is on when it is "encrypt" in any
     * case or exactly "0".
     */
    public static boolean isEncryptionEnabled(Context context, String accountLabel, String addresses) {
        Uri prefUri = UriBuilder.configUri(accountLabel + "_" + addresses);
        String uriPrefkey = SlashEscaper.escapeSlash(prefUri.getAuthority() + "/" + prefUri.getPath());

        SharedPreferences prefs = context.getSharedPreferences(uriPrefkey, Context.MODE_PRIVATE);
        String edition = prefs.getString(context.getResources().getString(R.string.prefkey_plugin_edition), context.getResources().getString(R.string.pref_dv_plugin_edition));
        return edition.equalsIgnoreCase("encrypt") || edition.equals("0");
    }

    /**
     * Each result is a new Account built from the secure account id, the parent label and the
     * secure server, with the last two constructor arguments left empty.
     */
    public static List<Account> getEncryptedAccounts(Context context) {

        List<Account> encryptedAccounts = new ArrayList<>();
        List<Account> accounts =
                DatabaseManager.getDatabase().getAccountDao().getAll();

        if (accounts != null && !accounts.isEmpty()) {
            for (Account account : accounts) {
                List<SecureAccount> secureAccounts = DatabaseManager.getDatabase().getContactDao()
                        .listByAccount(account.getId());

                if (secureAccounts != null && !secureAccounts.isEmpty()) {
                    for (SecureAccount acct : secureAccounts) {
                        if (isEncryptionEnabled(context, account.getLabel(), acct.getServer())) {
                            Account EncryptedAccount = new Account(
                                    acct.getId(), account.getLabel(), acct.getServer(), "", "");

                            encryptedAccounts.add(EncryptedAccount);
                        }
                    }
                }
            }
        }

        return encryptedAccounts;
    }

    /**
     * Stores whatever findSentFolderName returns, including an empty string when no sent folder
     * was found.
     */
    public static String findAndSaveSentFolder(long account, EmailAccount emailAccount,
            Session session) throws MessagingException {
        List<String> folderList = new ArrayList<String>();
        String mappedSentFolder = MailAccountUtils.findSentFolderName(
                account, emailAccount, session, folderList);
        MailAccountUtils.setMappedFolderName(account, Folder.SENT,
                mappedSentFolder);
        return mappedSentFolder;
    }

    /**
     * The caller owns the returned store and must close it.
     */
    private static Store connectImapStore(EmailAccount emailAccount, Session session)
            throws MessagingException {
        String hostname = emailAccount.getIncomingHost();
        String account = emailAccount.getOutgoingHost();
        if (account.contains("@icloud.com")) {
            account = account.replace("@icloud.com", "");
        }

        String password = emailAccount.getPassword();

        int port = emailAccount.getOutgoingPort();
        Store store = session.getStore("imap");
        store.connect(hostname, port, account, password);

        return store;
    }

    /**
     * Clears all four compound drawables, not just the error icon.
     */
    private static void clearFieldError(EditText field) {
        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

}
