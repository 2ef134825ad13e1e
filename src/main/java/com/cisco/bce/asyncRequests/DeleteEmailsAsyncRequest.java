/*
 * Deletes a set of messages from one IMAP folder of a stored account. Depending on the account's
 * move-to-trash setting, it either copies them to the trash folder first or flags and expunges
 * them in place. execute reads the account id, folder code and message UIDs from the argument
 * bundle, builds an EmailAccount from the stored server settings, then opens the resolved folder
 * read-write and acts on the messages it finds. Failures go to the app component's message log and
 * are recorded on the held Request as a numeric code via setRetries. Only the Request travels
 * through a Parcel.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.imapsync.ImapSyncer;
import com.cisco.bce.emailclient.sync.error.FolderSyncException;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class DeleteEmailsAsyncRequest extends BaseRequest {

    /**
     * Creator used by the Android Parcel machinery to rebuild this request from what writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator CREATOR = new DeleteEmailsAsyncRequestCreator();

    private Request request;

    private String accountName; // Session Id

    public DeleteEmailsAsyncRequest() {
    }

    /**
     * Reads back the single Request written by writeToParcel; both sides must keep the same
     * content and order.
     */
    public DeleteEmailsAsyncRequest(Parcel in) {
        request = in.readParcelable(Request.class.getClassLoader());
    }

    // Stores this request in the given bundle
    public Bundle toBundle(Bundle args) {
        // The key is the BaseRequest class name, not this subclass, so a reader finds any request
        // type under one key; the given bundle is filled and returned.
        args.putParcelable(BaseRequest.class.getName(), this);
        return args;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request r) {
        this.request = r;
    }

    /**
     * On failure the request gets one of these codes: 3001 for a general messaging or folder
     * error, 3002 for failed authentication, 3003 when no trash folder is found, and 3004 when the
     * sent folder name is empty. A successful delete sets no code. A Request must have been set,
     * and server settings must exist for the account id.
     */
    @Override
    public void execute(ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] session, Bundle args) {

        // Delete emails for current account
        long accountId = args.getLong("accountId");

        // Get ids of emails for delete
        long[] emailIds = args.getLongArray("checkedItemsUIds");
        // With no UID array in the bundle, a single Message parcel is tried instead, and its
        // getLastSyncTime value becomes the only UID. With neither present, only a log message is
        // written.
        if (emailIds == null) {
            Message emailMessage = args.getParcelable(Message.class.getName());
            if (emailMessage != null) {
                emailIds = new long[]{emailMessage.getLastSyncTime()};
            }
        }

        if (emailIds == null) {

            ApplicationContext.getAppComponent().onMessage(
                    ImapSyncer.class.getName()
                            + ": Can't delete messages for account with ID "
                            + accountId + ": UID's not found"
            );

        } else {

            Folder folder = Folder.fromCode(args.getLong("folderId"));
            // The stored settings supply the hosts, outgoing port and connection type; the
            // password is looked up separately by account id.
            EmailServerSettings emailServerSettings = DatabaseManager.getDatabase()
                    .getSettingDao()
                    .findByAccountId(accountId);

            EmailAccount emailAccount = new EmailAccount();
            emailAccount.setIncomingHost(emailServerSettings.getIncomingHost());
            emailAccount.setOutgoingHost(emailServerSettings.getOutgoingHost());
            emailAccount.setPassword(MailAccountUtils.getImapPassword(emailServerSettings.getAccountId()));
            emailAccount.setOutgoingPort(emailServerSettings.getOutgoingPort());

            MailAccountUtils.registerMailcapHandlers();
            Session sess = MailAccountUtils.createImapSession(emailServerSettings.getIncomingConnectionType());

            IMAPFolder emailFolder = null;
            try {
                if (false) {
                    throw (FolderSyncException) null;
                }
                final String mappedFolderName;
                // Only INBOX uses its stored folder mapping. Every other folder code is resolved
                // as the sent folder, whose name is found on the server and saved. An empty name
                // ends the call with code 3004 before any folder is opened.
                if (folder == Folder.INBOX) {
                    mappedFolderName = MailAccountUtils.getMappedFolderName(emailServerSettings.getAccountId(), folder);
                } else {
                    mappedFolderName = MailAccountUtils.findAndSaveSentFolder(
                            emailServerSettings.getAccountId(), emailAccount, sess);
                    if (mappedFolderName.isEmpty()) {
                        request.setRetries(3004);
                        return;
                    }
                }
                emailFolder = MailAccountUtils.getImapFolder(emailAccount, sess, mappedFolderName);

                // READ_WRITE is needed because the matched messages are flagged and expunged.
                emailFolder.open(javax.mail.Folder.READ_WRITE);
                javax.mail.Message[] messages = withoutNulls(emailFolder.getMessagesByUID(emailIds));
                // getMessagesByUID leaves null entries for UIDs the server no longer has; these are
                // dropped, and if none remain the call ends with no result code set.
                if (messages == null || messages.length == 0) {
                    return;
                }

                // A setting of 1 moves the messages to trash before deleting; any other value
                // deletes them in place.
                if (emailServerSettings.getMoveToTrash() == 1) {

                    String trashFolderName = MailAccountUtils.findTrashFolderName(accountId, emailAccount, sess);
                    // The trash name is saved as the TRASH mapping before it is checked, so an
                    // empty name is saved as well.
                    MailAccountUtils.setMappedFolderName(accountId, Folder.TRASH, trashFolderName);

                    IMAPFolder trashFolder = null;
                    if (!trashFolderName.isEmpty()) {
                        trashFolder = MailAccountUtils.getImapFolder(emailAccount, sess, trashFolderName);
                    }

                    if (trashFolder != null) {

                        // Copy to trash
                        emailFolder.copyMessages(messages, trashFolder);

                        // Delete messages
                        emailFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
                        // Copying runs before flagging, so a failed copy throws before anything is
                        // marked deleted. expunge then removes only the flagged originals.
                        emailFolder.expunge();

                    } else {

                        // Can't find trash folder
                        request.setRetries(3003);
                        ApplicationContext.getAppComponent().onMessage(
                                ImapSyncer.class.getName()
                                        + ": Can't delete messages for account with ID "
                                        + accountId + ": trash folder not found"
                        );

                    }

                } else {

                    // Delete messages
                    emailFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
                    emailFolder.expunge();

                }

            } catch (MessagingException e) {

                // Authentication failures get their own code, 3002, so they can be told apart from
                // other messaging errors, which get 3001.
                if (e instanceof AuthenticationFailedException){
                    request.setRetries(3002);
                } else {
                    request.setRetries(3001);
                }

                ApplicationContext.getAppComponent().onMessage(
                        ImapSyncer.class.getName()
                                + ": Can't delete messages for account with ID "
                                + accountId + ExceptionUtils.getFullStackTrace(e)
                );

            }  catch (FolderSyncException e) {

                ApplicationContext.getAppComponent().onMessage(
                        ImapSyncer.class.getName()
                                + ": Can't delete messages for account with address ID "
                                + accountId + ExceptionUtils.getFullStackTrace(e)
                );

                request.setRetries(3001);

            } finally {

                // Closing with false does not expunge again, since deletions were already expunged
                // above. A failure while closing is logged and sets code 3001.
                if (emailFolder != null && emailFolder.isOpen()) {
                    try {
                        emailFolder.close(false);
                    } catch (MessagingException e) {
                        ApplicationContext.getAppComponent().onMessage(
                                ImapSyncer.class.getName()
                                        + ": Can't delete messages for account with address "
                                        + accountId + ExceptionUtils.getFullStackTrace(e)
                        );
                        request.setRetries(3001);
                    }
                }

            }

        }

    }

    /**
     * Returns null for a null input. Otherwise it returns a new array of the non-null entries in
     * their original order: [m1, null, m3] gives [m1, m3], and [null] gives an empty array.
     */
    private static javax.mail.Message[] withoutNulls(javax.mail.Message[] messages) {
        if (messages == null) {
            return null;
        }
        List<javax.mail.Message> found = new ArrayList<javax.mail.Message>();
        for (javax.mail.Message m : messages) {
            if (m != null) {
                found.add(m);
            }
        }
        return found.toArray(new javax.mail.Message[found.size()]);
    }

    @Override
    public String getSessionId() {
        return accountName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the Request, matching the Parcel constructor; accountName is not parceled.
        dest.writeParcelable(request, 0);
    }

}
