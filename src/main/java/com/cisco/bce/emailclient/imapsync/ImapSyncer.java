/*
 * Copies one mail folder of an account from an IMAP server into the local message database. It
 * keeps only messages that carry a secure-document attachment with an embedded message id, or a
 * secure-document name in the text of very large messages. run loads the account, server settings
 * and folder from the extras bundle and claims a syncing flag on the folder record. It then drives
 * a state machine: START connects and picks the server folder, SERVER_FOLDER_SELECTED opens it and
 * records its UID validity, LOAD_MESSAGES saves new messages, UPDATE_UIDS writes folder bookmarks
 * and ALL_DONE closes the folder. Each step calls advance, which re-enters processState through
 * handleResult, so the whole sync runs synchronously and recursively inside run, with the folder
 * record's columns carrying bookmarks between runs.
 */
package com.cisco.bce.emailclient.imapsync;

import android.os.Bundle;
import android.text.TextUtils;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.AccountFolderDao;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.label.AccountIdLabel;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountFolder;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientType;
import com.cisco.bce.emailclient.sync.error.AccountSyncException;
import com.cisco.bce.emailclient.sync.error.FolderSyncException;
import com.cisco.bce.emailclient.sync.error.MessageSyncException;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.utils.DeviceInfo;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Holds per-run state, so one instance serves one folder sync at a time; run resets stopRequested
 * but leaves errorReported, session and imapFolder as they are.
 */
public class ImapSyncer {
    /**
     * Null means no connection yet; connectSession only builds a session when this is null, and
     * retries and resetSession clear it to force a reconnect.
     */
    private Session session;
    private EmailServerSettings serverSettings;
    /**
     * Current step of the state machine; processState dispatches on it, and COMPLETED has no case,
     * so reaching it ends the recursion.
     */
    private SyncState state;
    /**
     * Connection attempts left; handleOperationError decrements it and gives up at zero, and
     * resetRetries restores 3 after a successful check.
     */
    private int retriesLeft = 3;
    /**
     * Set when the folder record signals a stop during loading; advance then jumps straight to
     * COMPLETED and handleResult issues an error callback.
     */
    private boolean stopRequested = false;
    /**
     * Server-side folder name chosen by selectFolder and used by openFolder.
     */
    private String folderName;
    /**
     * Built and opened lazily by openFolder and reused by later steps; resetSession and finishSync
     * close it.
     */
    private IMAPFolder imapFolder;
    private SyncCallback callback;
    private Folder folder;
    private Bundle extras;
    /**
     * UID validity read from the server in checkFolderInfo; compared again in checkUidValidity and
     * stored with each saved message and by saveFolderState.
     */
    private long uidValidity;
    private Account account;
    /**
     * Messages saved in this run; it caps loading at maxToSync and is run's return value.
     * checkFolderInfo resets it, but a restart of loadMessages after a closed folder does not.
     */
    private int syncedCount = 0;
    /**
     * Oldest stored sent time, taken from the folder record's last-modified column; in
     * older-history mode only messages received before it are taken.
     */
    private Date lastModifiedDate;
    /**
     * Newest stored sent time, taken from the folder record's total-size column; in latest mode
     * only messages received after it are taken, and 0 means no prior sync.
     */
    private Date lastSyncDate;
    /**
     * Server message count captured in checkFolderInfo; zero skips loading entirely.
     */
    private int messageCount = 0;
    /**
     * Guards handleResult so onError fires at most once and no further state runs after it.
     */
    private boolean errorReported;

    /**
     * Matches securedoc_ followed by 8 digits, T, 6 digits and then html; the dot before html is
     * unescaped, so any single character matches there, and DOTALL lets that be a line break too.
     */
    public static final Pattern SECURE_DOC_PATTERN = Pattern.compile("securedoc_([0-9]{8})T([0-9]{6}).html",
            Pattern.DOTALL);

    /**
     * Uses only the first From address and decodes any MIME encoded-words in its text form.
     */
    private String getSender(IMAPMessage message) throws MessagingException {
        return decodeEncodedWords(message.getFrom()[0].toString());
    }

    /**
     * Finds each RFC 2047 encoded-word (=?charset?encoding?text?=), strips spaces inside it,
     * decodes it with MimeUtility and substitutes the result back; text outside the words is
     * untouched. For example "Re: =?UTF-8?Q?Hello?=" becomes "Re: Hello".
     */
    private String decodeEncodedWords(String value) {
        Pattern p = Pattern.compile("=\\?([^?]+)\\?([^?]+)\\?([^?]+)\\?=");
        Matcher m = p.matcher(value);
        ArrayList<String> replacements = new ArrayList<>();
        // All matches are collected first, so replacing text in the loop below does not disturb
        // the matcher.
        while (m.find()) {
            String replacement = m.group(0);
            replacements.add(replacement);
        }
        String result = value;
        if (replacements.size() > 0) {
            // If any decode throws, the loop stops and the replacements already made are kept, so
            // the returned value may be only partly decoded.
            try {
                for (String r : replacements) {
                    String replacement = MimeUtility.decodeText(r.replace(" ",""));
                    result = result.replace(r, replacement);
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Returns a top-level plain-text body that is not a named attachment, or the text gathered
     * from a multipart tree; any other type yields an empty string.
     */
    private String getTextBody(Message message) throws IOException, MessagingException {
        String result = "";
        if (message.isMimeType("text/plain") && message.getFileName() == null) {
            result = message.getContent().toString();
        } else if (message.isMimeType("multipart/*")) {
            MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
            result = getMultipartText(mimeMultipart);
        }
        return result;
    }

    /**
     * Returns the text of a single part. Base64 content is read in 1024-byte chunks and decoded as
     * UTF-8; the counter rises once per read, not per byte, so at most 512 reads are taken. Any
     * other content is turned into text with toString.
     */
    private String readPartText(MimeBodyPart part) throws IOException, MessagingException {
        Object content = part.getContent();
        if (content instanceof BASE64DecoderStream) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BASE64DecoderStream attachment = (BASE64DecoderStream) content;
            try {
                byte[] buf = new byte[1024];
                int len = 0;
                long totalBytesRead = 0;
                while ((len = attachment.read(buf)) != -1 && totalBytesRead < 512) {
                    baos.write(buf, 0, len);
                    totalBytesRead++;
                }

            } catch (IOException ex) {
                // A read failure is logged, and the bytes read so far are still returned.
                ApplicationContext.getAppComponent().onMessage(
                        ImapSyncer.class.getName()
                                + ": Can't get attachment for account with address "
                                + account.getLabel()
                                + ExceptionUtils.getFullStackTrace(ex));
            } finally {
                // Closing in finally releases the part stream whether or not the read succeeded.
                attachment.close();
                baos.close();
            }
            return new String(baos.toByteArray(),"UTF-8");
        } else {
            return content.toString();
        }
    }

    /**
     * Walks the parts in order. An untagged text/html part replaces everything gathered so far,
     * nested multiparts append their own text, and the first untagged text/plain part is appended
     * after a newline and ends the walk. Parts [html, plain] give html + "\n" + plain, while parts
     * [plain, html] give "\n" + plain.
     */
    private String getMultipartText(MimeMultipart mimeMultipart) throws IOException, MessagingException {
        String result = "";
        for (int i = 0; i < mimeMultipart.getCount(); i++) {
            BodyPart bodyPart = mimeMultipart.getBodyPart(i);
            if (bodyPart.isMimeType("text/plain") && bodyPart.getFileName() == null) {
                result = result + "\n" + bodyPart.getContent();
                break;
            } else if (bodyPart.isMimeType("text/html") && bodyPart.getFileName() == null) {
                result = (String) bodyPart.getContent();
            } else if (bodyPart.getContent() instanceof MimeMultipart) {
                // Nested multipart text is appended after whatever was gathered so far, and a
                // later html part would still overwrite it.
                result = result + getMultipartText((MimeMultipart)bodyPart.getContent());
            }
        }
        return result;
    }

    /**
     * Returns the folder's messages that have no stored UID, sorted, with messages lacking a
     * received date dropped. UIDs are prefetched for all messages so getUID below needs no round
     * trip per message; envelope and flags are fetched only for the new ones.
     */
    private List fetchNewMessages(IMAPFolder folder) throws MessagingException {
        Message[] messages = folder.getMessages();
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages, fp);

        List allUids = new ArrayList(messages.length);
        List<Message> newMessages = new ArrayList();
        // The folder record's message count column holds the UID validity written by
        // saveFolderState, not a count; zero means none has been stored yet.
        Long folderUidValidity = DatabaseManager.getDatabase().getAccountFolderDao().findByAccountAndType(account.getId(), this.folder.getCode()).getMessageCount();
        // A differing non-zero stored validity means the server's UIDs no longer match the stored
        // ones, so rows saved under the old validity are deleted.
        if (uidValidity != folderUidValidity && folderUidValidity != 0) {
            //clear deleted
            removeStaleMessages(account, this.folder.getCode(), folderUidValidity);
        }
        List<Long> storedUids = DatabaseManager.getDatabase().getMessageDao().listUids(account.getId(), this.folder.getCode(), folderUidValidity);
        // With no stored UIDs, every server message counts as new and the deletion check is
        // skipped.
        if (storedUids.size() > 0) {
            for (int i = 0; i < messages.length; i++) {
                Message m = messages[i];
                long uid = folder.getUID((IMAPMessage) m);
                allUids.add(uid);
                if (!storedUids.contains(uid)) {
                    newMessages.add(m);
                }
            }
            //references to new messages
            messages = newMessages.toArray(new Message[newMessages.size()]);
            //now check deleted
            List<Long> deletedUids = new ArrayList();
            // A stored UID missing from the server listing means the message is gone remotely; UID
            // 0 rows are never treated as deleted. Example: stored [5,7,9] and server [5,9,12]
            // make 12 new and 7 deleted.
            for (int i = 0; i < storedUids.size(); i++) {
                if (!allUids.contains(storedUids.get(i)) && storedUids.get(i) != 0) {
                    deletedUids.add(storedUids.get(i));
                }
            }
            if (deletedUids.size() > 0) {
                removeMessagesByUid(account, this.folder.getCode(), folderUidValidity, deletedUids);
                // Tells the callback the folder lost messages so views can refresh.
                notifyFolderDeselected();
            }
        }

        FetchProfile fp1 = new FetchProfile();
        fp1.add(FetchProfile.Item.ENVELOPE);
        fp1.add(FetchProfile.Item.FLAGS);
        folder.fetch(messages, fp1);

        List<Message> newMessagesArray = new ArrayList<>(Arrays.asList(messages));
        // Pairs of {position, received time} are built for sorting; a message with a null received
        // date gets no pair and never reaches the result, which also keeps saveMessage from
        // reading a null date.
        List<long []> dates = new ArrayList<>(newMessagesArray.size());
        int index = 0;
        for (Message m : newMessagesArray) {
            IMAPMessage msg = (IMAPMessage)m;
            Date date = msg.getReceivedDate();
            if (date != null) {
                dates.add(new long[]{index, date.getTime()});
            }
            index++;
        }

        // The order comes from UidComparator, and loadMessages' early stop in latest mode depends
        // on it.
        Collections.sort(dates, new UidComparator(this));
        //sorted message references list
        List<Message> result = new ArrayList<>(newMessagesArray.size());
        for (long[] d: dates) {
            result.add(newMessagesArray.get((int)d[0]));
        }
        return result;
    }

    /**
     * Maps each address to a SingleRecipient holding only the bare address; null input gives an
     * empty list, and each address must be an InternetAddress for the cast to succeed.
     */
    private List toSingleRecipients(Address[] addresses) {
        List<SingleRecipient> result = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                SingleRecipient recipient = new SingleRecipient(null, ((InternetAddress) address).getAddress());
                result.add(recipient);
            }
        }
        return result;
    }

    /**
     * Depth-first search returning the first part that is application/octet-stream or text/html
     * and has a file name containing ".html" or ".shtml"; it returns null if there is none.
     * Children of a Multipart are cast to MimeBodyPart.
     */
    private MimeBodyPart findSecurePart(Object content) throws IOException, MessagingException {
        MimeBodyPart result = null;
        if (content instanceof Multipart){
            Multipart multi = ((Multipart)content);
            int n = multi.getCount();
            for (int i=0; i < n; i++) {
                result = findSecurePart((MimeBodyPart)multi.getBodyPart(i));
                if (result != null) {
                    break;
                }
            }
        } else if (content instanceof MimeBodyPart) {
            MimeBodyPart part = (MimeBodyPart)content;
            // Parts without a file name never match, so inline HTML bodies are passed over.
            if ((part.isMimeType("application/octet-stream")
                    || part.isMimeType("text/html"))
                    && part.getFileName() != null
                    && (part.getFileName().contains(".html") || part.getFileName().contains(".shtml"))) {
                return part;
            } else if(part.isMimeType("multipart/*")){
                Object mmc = part.getContent();
                result = findSecurePart(mmc);
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Runs one step of the sync. Each handler ends by calling advance or fail, which call back
     * here, so the states chain recursively until COMPLETED, which has no case.
     */
    private void processState() {
        switch (state) {
            case START:
                // connectSession returns false both on failure and when a session already exists,
                // so START only selects the folder right after a fresh connection.
                if (connectSession()) {
                    selectFolder();
                }
                break;
            case SERVER_FOLDER_SELECTED:
                checkFolderInfo();
                break;
            case LOAD_MESSAGES:
                // A changed UID validity sends the run back to checkFolderInfo to re-read the
                // folder before loading.
                if (checkUidValidity()) {
                    loadMessages();
                }
                else {
                    checkFolderInfo();
                }

                break;
            case UPDATE_UIDS:
                if (checkUidValidity()) {
                    saveFolderState();
                }
                else {
                    checkFolderInfo();
                }

                break;
            case ALL_DONE:
                finishSync();
                break;
        }
    }

    /**
     * Deletes stored rows for this account and folder under the given UID validity, using the UIDs
     * listed for it. The clause gets one placeholder per UID: folder 3, validity 77 and UIDs
     * [10,11] give "message_type = ? AND uid_validity = ? AND uid IN (?,?)" with args
     * ["3","77","10","11"].
     */
    private void removeStaleMessages(Account account, long folder, long uidValidity) {
        DatabaseProvider db = DatabaseManager.getDatabase();
        List<Long> uids = db.getMessageDao().listUids(account.getId(), folder, uidValidity);
        StringBuilder qWhere = new StringBuilder();
        qWhere.append("message_type = ? AND ")
                .append("uid_validity = ? AND ");
        qWhere.append("uid IN (");
        List args = new ArrayList(uids.size()+1);
        args.add(String.valueOf(folder));
        args.add(String.valueOf(uidValidity));
        for (int i = 0; i < uids.size();i++) {
            if (i != 0) qWhere.append(",");
            qWhere.append("?");
            args.add(String.valueOf(uids.get(i)));
        }
        qWhere.append(")");
        ContentStorage storage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
        db.getMessageDao().deleteMessages(storage, account,
                qWhere.toString(),
                (String[])args.toArray(new String[args.size()]),
                true);
    }

    /**
     * Builds the same query shape as removeStaleMessages, but for an explicit UID list;
     * fetchNewMessages uses it when messages disappear from the server.
     */
    private void removeMessagesByUid(Account account, long folder, long uidValidity, List uids) {
        DatabaseProvider db = DatabaseManager.getDatabase();
        StringBuilder qWhere = new StringBuilder();
        qWhere.append("message_type = ? AND ")
                .append("uid_validity = ? AND ");
        qWhere.append("uid IN (");
        List args = new ArrayList(uids.size()+1);
        args.add(String.valueOf(folder));
        args.add(String.valueOf(uidValidity));
        for (int i = 0; i < uids.size();i++) {
            if (i != 0) qWhere.append(",");
            qWhere.append("?");
            args.add(String.valueOf(uids.get(i)));
        }
        qWhere.append(")");
        ContentStorage storage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
        db.getMessageDao().deleteMessages(storage, account,
                qWhere.toString(),
                (String[])args.toArray(new String[args.size()]),
                true);
    }

    /**
     * Inserts one message row and then its recipient rows. The row's last-sync-time field holds
     * the UID and its downloaded-time field holds the UID validity; sent time is the server's
     * received date, while received and expiration times are the current time.
     */
    private void saveMessage(IMAPMessage message, String messageId, long uid, long uidValidity, Account account, Folder folder) throws MessagingException {
        String decodedSubject = message.getSubject();
        if (decodedSubject == null) {
            decodedSubject = "";
        }
        decodedSubject = decodeEncodedWords(decodedSubject);
        Calendar calendar = Calendar.getInstance();

        List toRecipients = toSingleRecipients(message.getRecipients(Message.RecipientType.TO));
        List ccRecipients = toSingleRecipients(message.getRecipients(Message.RecipientType.CC));
        List bccRecipients = toSingleRecipients(message.getRecipients(Message.RecipientType.BCC));

        com.cisco.bce.dbObject.Message messageEntity = new com.cisco.bce.dbObject.Message();

        messageEntity.setRfcMessageId(messageId);
        messageEntity.setFilePath("");
        messageEntity.setSenderEmail(getSender(message));
        messageEntity.setAccount(account);
        messageEntity.setSubject(decodedSubject);
        messageEntity.setSentTime(message.getReceivedDate().getTime());
        messageEntity.setReceivedTime(calendar.getTimeInMillis());
        messageEntity.setExpirationTime(calendar.getTimeInMillis());
        messageEntity.setRead(false);
        messageEntity.setRecipients(toRecipients);
        messageEntity.setCcRecipients(ccRecipients);
        messageEntity.setBccRecipients(bccRecipients);
        messageEntity.setFolder(folder);
        messageEntity.setEncrypted(false);
        messageEntity.setLastSyncTime(uid);
        messageEntity.setDownloadedTime(uidValidity);

        DatabaseProvider db = DatabaseManager.getDatabase();
        // The returned row id links every recipient row to this message.
        long messageDbId = db.getMessageDao().insertMessage(messageEntity, new AccountLabel(account));

        // Sets collapse repeated addresses, as far as SingleRecipient equality allows, before
        // recipient rows are written.
        Set<SingleRecipient> uniqueToAddresses = new HashSet<>(toRecipients);
        Set<SingleRecipient> uniqueCcAddresses = new HashSet<>(ccRecipients);
        Set<SingleRecipient> uniqueBccAddresses = new HashSet<>(bccRecipients);

        for (SingleRecipient r : uniqueToAddresses) {
            // Addresses whose normalized form is empty get no recipient row.
            if (!TextUtils.isEmpty(r.getNormalizedAddress())) {
                RecipientDetails recipient = new RecipientDetails();
                recipient.setAccountId(account.getId());
                recipient.setBbId(0l);
                recipient.setMessageId(messageDbId);
                recipient.setRecipientEmail(r.getNormalizedAddress());
                recipient.setRecipientType(RecipientType.TO);
                recipient.setReadTime(0l);
                recipient.setLocked(false);
                recipient.setLockComment("");
                db.getServerDao().save(recipient, new AccountIdLabel(account));
            }
        }

        // Each address gets one row, under the first kind it appears in, in the order To, Cc, Bcc.
        // Example: To {a}, Cc {a,b} and Bcc {a,b,c} give rows To a, Cc b and Bcc c.
        if (ccRecipients.size() > 0) {
            //drop To addresses from Cc
            for (SingleRecipient r : uniqueToAddresses) {
                uniqueCcAddresses.remove(r);
            }
            for (SingleRecipient r : uniqueCcAddresses) {
                if (!TextUtils.isEmpty(r.getNormalizedAddress())) {
                    RecipientDetails recipient = new RecipientDetails();
                    recipient.setAccountId(account.getId());
                    recipient.setBbId(0l);
                    recipient.setMessageId(messageDbId);
                    recipient.setRecipientEmail(r.getNormalizedAddress());
                    recipient.setRecipientType(RecipientType.CC);
                    recipient.setReadTime(0l);
                    recipient.setLocked(false);
                    recipient.setLockComment("");
                    db.getServerDao().save(recipient, new AccountIdLabel(account));
                }
            }
        }

        if (bccRecipients.size() > 0) {
            //drop To and Cc addresses from Bcc
            for (SingleRecipient r : uniqueToAddresses) {
                uniqueBccAddresses.remove(r);
            }
            // When Cc was non-empty, uniqueCcAddresses has already lost its To addresses at this
            // point; otherwise it is empty.
            for (SingleRecipient r : uniqueCcAddresses) {
                uniqueBccAddresses.remove(r);
            }
            for (SingleRecipient r : uniqueBccAddresses) {
                if (!TextUtils.isEmpty(r.getNormalizedAddress())) {
                    RecipientDetails recipient = new RecipientDetails();
                    recipient.setAccountId(account.getId());
                    recipient.setBbId(0l);
                    recipient.setMessageId(messageDbId);
                    recipient.setRecipientEmail(r.getNormalizedAddress());
                    recipient.setRecipientType(RecipientType.BCC);
                    recipient.setReadTime(0l);
                    recipient.setLocked(false);
                    recipient.setLockComment("");
                    db.getServerDao().save(recipient, new AccountIdLabel(account));
                }
            }
        }
    }

    /**
     * Each call uses up one attempt. With attempts left and a network, the session is dropped and
     * advance reruns the current state, which during START means a reconnect; otherwise the error
     * is logged and the sync fails, reporting "No connection" when offline.
     */
    private void handleOperationError(Exception e) {
        retriesLeft--;
        boolean networkConnected = DeviceInfo.isNetworkConnected();
        if (retriesLeft <= 0 || !networkConnected) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": IMAP operation falied with error " + ExceptionUtils.getFullStackTrace(e));
            fail(networkConnected ? e : new FolderSyncException("No connection"));
        }
        else {
            session = null;
            advance();
        }
    }

    /**
     * Handles every step's result. A stop issues an error callback with whatever exception is
     * given, possibly null. A normal completion clears the syncing flag, and an errored one is
     * reported once. Unless an error has been reported, processState runs the next state, which
     * does nothing once the state is COMPLETED.
     */
    private void handleResult(boolean stopped, boolean completed, Exception e) {
        if (stopped) {
            notifyError(e);
        } else if (completed) {
            if (e == null) {
                resetFolderFlag();
            } else {
                if (!errorReported) {
                    errorReported = true;
                    notifyError(e);
                }
            }
        }

        if (!errorReported) {
            processState();
        }
    }

    /**
     * Copying into a new MimeMessage pulls the whole message from the server so its content can be
     * parsed locally; the collection hint runs first because the full message is held in memory.
     */
    private Object getMessageContent(Message message) throws IOException, MessagingException {
        Message tempMsg = new MimeMessage((MimeMessage) message);
        Object result;
        System.gc();
        try {
            result = tempMsg.getContent();
        } catch (MessagingException e) {
            if (tempMsg instanceof MimeMessage && "Unable to load BODYSTRUCTURE".equalsIgnoreCase(e.getMessage())) {
                // Retry with a fresh copy when the server's BODYSTRUCTURE can't be parsed
                MimeMessage withContent = new MimeMessage((MimeMessage) tempMsg);
                result = withContent.getContent();
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Looks in the part's text for the URL-encoded form 'msgID':'value', where %3A is an encoded
     * colon, and returns the value URL-decoded; it returns null when there is no match.
     */
    private String extractMessageId(MimeBodyPart part) throws IOException, MessagingException {
        String result = null;
        String readPartText = readPartText(part);
        Matcher msgIDMatcher = Pattern.compile("'msgID'%3A'([^']+)'").matcher(readPartText);
        if (msgIDMatcher.find()) {
            result = URLDecoder.decode(msgIDMatcher.group(1), "UTF-8");
        }
        return result;
    }

    /**
     * Ends the run on any failure: COMPLETED stops further states, and the completed flag makes
     * handleResult report the error once.
     */
    private void fail(Exception e) {
        state = SyncState.COMPLETED;
        handleResult(stopRequested, true, e);
    }

    /**
     * Returns true only when a new session was created and its IMAP check passed. A missing
     * incoming host or a non-positive outgoing port ends the run without retry, while a failed
     * check goes to handleOperationError and may retry.
     */
    private boolean connectSession() {
        boolean result = false;
        if (session == null) {
            try {
                if (serverSettings.getIncomingHost().isEmpty()
                    || serverSettings.getOutgoingPort() <= 0) {
                    throw new AccountSyncException("Email Account Not Configured");
                }
                session = MailAccountUtils.createImapSession(serverSettings.getIncomingConnectionType());
                EmailAccount emailAccount = buildEmailAccount();
                Exception checkError = MailAccountUtils.checkImapConnection(emailAccount, session);
                if (checkError != null) {
                    ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                            + ": Check connection for account with address " + account.getLabel()
                            + ExceptionUtils.getFullStackTrace(checkError));
                    handleOperationError(checkError);
                }
                else {
                    // A successful connection restores the full retry budget for later reconnects.
                    resetRetries();
                    result = true;
                }
            } catch (Exception ex) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't restore IMAP session for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(ex));
                fail(ex);
            }
        }
        return result;
    }

    /**
     * Collects the connection details passed to MailAccountUtils; the password is looked up by
     * account id on each call.
     */
    private EmailAccount buildEmailAccount() {
        EmailAccount emailAccount = new EmailAccount();
        emailAccount.setIncomingHost(serverSettings.getIncomingHost());
        emailAccount.setOutgoingHost(serverSettings.getOutgoingHost());
        emailAccount.setPassword(MailAccountUtils.getImapPassword(
                account.getId()));
        emailAccount.setOutgoingPort(serverSettings.getOutgoingPort());
        return emailAccount;
    }

    /**
     * The syncing flag is cleared before the callback, so the folder is no longer marked as
     * syncing when onError runs.
     */
    private void notifyError(Exception e) {
        markFolderIdle();
        callback.onError(extras, e);
    }

    /**
     * Only the sent folder is searched for on the server; every other folder syncs the server
     * folder mapped for INBOX. An empty result from the sent-folder search fails the run.
     */
    private void selectFolder() {
        String serverFolder = MailAccountUtils.getMappedFolderName(account.getId(),
                Folder.INBOX);
        if (folder == Folder.SENT) {
            String systemFolder = "";
            try {
                if (false) {
                    throw (FolderSyncException) null;
                }
                systemFolder = MailAccountUtils.findAndSaveSentFolder(account.getId(), buildEmailAccount(), session);
                if (systemFolder.isEmpty()) {
                    fail(new MessageSyncException("Sent folder undefined"));
                }
                else {
                    folderName = systemFolder;
                    state = SyncState.SERVER_FOLDER_SELECTED;
                    advance();
                }
            } catch (NoSuchProviderException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't read folders for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
                fail(e);
            } catch (MessagingException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't read folders for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
                fail(e);
            } catch (FolderSyncException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't read folders for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
                fail(e);
            }
        }
        else {
            folderName = serverFolder;
            state = SyncState.SERVER_FOLDER_SELECTED;
            advance();
        }
    }

    /**
     * Reloads the bookmarks from the folder record, resets the saved count, opens the folder and
     * captures its message count and UID validity before moving to LOAD_MESSAGES. It is also the
     * fallback whenever the UID validity changes mid-run.
     */
    private void checkFolderInfo() {
        AccountFolder accountFolder = DatabaseManager.getDatabase().getAccountFolderDao()
                .findByAccountAndType(account.getId(), folder.getCode());

        // Last-modified holds the oldest and total-size the newest stored sent time, as written by
        // saveFolderState.
        lastModifiedDate = new Date(accountFolder.getLastModified());
        lastSyncDate = new Date(accountFolder.getTotalSize());
        syncedCount = 0;
        try {
            if (false) {
                throw (FolderSyncException) null;
            }
            openFolder();
            messageCount = imapFolder.getMessageCount();
            uidValidity = imapFolder.getUIDValidity();
            state = SyncState.LOAD_MESSAGES;
            advance();
        } catch (NoSuchProviderException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't check folder info for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        } catch (MessagingException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't check folder info for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        } catch (FolderSyncException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't read folders for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        }
    }

    /**
     * Opens the folder read-only, so the sync never changes flags on the server or deletes there;
     * a folder that is already open is reused.
     */
    private IMAPFolder openFolder() throws MessagingException {
        if (imapFolder == null) {
            imapFolder = MailAccountUtils.getImapFolder(buildEmailAccount(), session, folderName);
        }

        if (!imapFolder.isOpen()) {
            imapFolder.open(javax.mail.Folder.READ_ONLY);
        }

        return imapFolder;
    }

    /**
     * Saves up to maxToSync new messages. Latest mode takes messages received after lastSyncDate;
     * otherwise it takes messages received before lastModifiedDate, paging back into older
     * history. Messages flagged deleted, or without a secure-document marker, are skipped and not
     * counted.
     */
    private void loadMessages() {
        if (messageCount > 0) {
            boolean syncLatest = extras.getBoolean(ImapSyncer.SYNC_LATEST);
            try {
                if (false) {
                    throw (FolderSyncException) null;
                }
                openFolder();
                UIDFolder uidFolder = imapFolder;
                // Fetch the messages not stored yet, sorted by received date
                List messages = fetchNewMessages(imapFolder);
                int messagesTotal = messages.size();
                int maxToSync = messagesTotal;

                // The cap is 25 except in latest mode after a prior sync, where every new message
                // may be saved. With lastSyncDate at 0, every message passes the latest-mode date
                // test, so a first sync stops at 25.
                if (!syncLatest || lastSyncDate.getTime() <= 0) {
                    maxToSync = 25;
                }

                int i = 0;
                while (i < messagesTotal && syncedCount < maxToSync) {
                    // The stop signal is read from the database before each message, so a cancel
                    // takes effect between messages.
                    if (isStopRequested()) {
                        stopRequested = true;
                        break;
                    }

                    IMAPMessage message = (IMAPMessage) messages.get(i);
                    i++;
                    Date sentDate = message.getReceivedDate();
                    if (!message.isSet(Flags.Flag.DELETED)) {

                        // A message with exactly the bookmark's timestamp fails both tests, since
                        // before and after are strict.
                        if ((syncLatest && lastSyncDate.before(sentDate))
                                || (!syncLatest && lastModifiedDate.after(sentDate))) {
                            try {
                                MimeBodyPart securePart = null;
                                String messageId = null;
                                long uid = -1;
                                // 5 × 1024 × 1024 = 5,242,880 bytes. Larger messages are not
                                // copied; only their text body is scanned, and they are saved
                                // under the fixed id "large_size_message" and looked up by UID and
                                // validity to avoid duplicates.
                                if (message.getSize() > 1024 * 1024 * 5) { //5Mb
                                    //use text content
                                    uid = uidFolder.getUID(message);
                                    com.cisco.bce.dbObject.Message mItem =
                                            DatabaseManager.getDatabase().getMessageDao()
                                                    .findMessage(account, "large_size_message", folder.getCode(), uid, uidValidity);
                                    if (mItem == null) {
                                        try {
                                            String content = getTextBody(message);
                                            Pattern p = SECURE_DOC_PATTERN;
                                            Matcher m = p.matcher(content);
                                            int size = 0;

                                            while (m.find()){
                                                size++;
                                            }
                                            // The message is saved only when at least one
                                            // secure-document name appears in its text.
                                            if (size >= 1){
                                                saveMessage(message, "large_size_message", uid, uidValidity, account, folder);
                                                notifyFolderSelected();
                                                syncedCount++;
                                            }

                                        } catch (Exception e) {
                                            // Errors on a large message are only logged, so the
                                            // loop continues with the next one.
                                            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                                                    + ": Loading big message for account with address " + account.getLabel()
                                                    + ExceptionUtils.getFullStackTrace(e));
                                        }
                                    }
                                }
                                else {
                                    // Messages with no matching part or no msgID are skipped
                                    // without counting toward the cap.
                                    securePart = findSecurePart(getMessageContent(message));

                                    if (securePart != null) {
                                        messageId = extractMessageId(securePart);
                                    }

                                    if (messageId != null && !messageId.isEmpty()) {
                                        uid = uidFolder.getUID(message);
                                        com.cisco.bce.dbObject.Message mItem =
                                                DatabaseManager.getDatabase().getMessageDao()
                                                        .findMessage(account, messageId, folder.getCode(), uid, uidValidity);

                                        if (mItem != null) {
                                            //skip existing message
                                        } else {
                                            saveMessage(message, messageId, uid, uidValidity, account, folder);
                                            notifyFolderSelected();
                                            syncedCount++;
                                        }
                                    }
                                }
                            } catch (MessagingException e) {
                                // A closed folder triggers a reconnect and restarts loading from a
                                // fresh fetch; returning keeps this stale loop from also
                                // advancing. syncedCount carries over, so the cap spans both
                                // passes.
                                if (e instanceof FolderClosedException) {
                                    resetSession();
                                    loadMessages();
                                    return;
                                }
                                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                                        + ": Loading messages for account with address " + account.getLabel()
                                        + ExceptionUtils.getFullStackTrace(e));
                            } catch (Exception e) {
                                // Other per-message errors are logged and the loop moves on.
                                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                                        + ": Loading messages for account with address " + account.getLabel()
                                        + ExceptionUtils.getFullStackTrace(e));
                            }

                        } else {
                            // In latest mode, the first message that fails the date test ends the
                            // loop, which relies on the order from fetchNewMessages; in
                            // older-history mode the scan continues.
                            if (syncLatest) {
                                break;
                            }
                        }
                    }
                }
                // This is reached after a stop request too, in which case advance turns the state
                // into COMPLETED instead.
                state = SyncState.UPDATE_UIDS;
                advance();
            } catch (NoSuchProviderException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Loading messages for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
                fail(e);
            } catch (MessagingException e) {
                // Uses the same reconnect-and-restart as the per-message handler, for errors
                // outside a single message.
                if (e instanceof FolderClosedException) {
                    resetSession();
                    loadMessages();
                } else {
                    ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                            + ": Loading messages for account with address " + account.getLabel()
                            + ExceptionUtils.getFullStackTrace(e));
                    fail(e);
                }
            } catch (FolderSyncException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't read folders for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
                fail(e);
            }
        }
        else {
            state = SyncState.UPDATE_UIDS;
            advance();
        }
    }

    /**
     * Position 1 on the folder record is the stop signal.
     */
    private boolean isStopRequested() {
        AccountFolder accountFolder = DatabaseManager.getDatabase().getAccountFolderDao()
                .findByAccountAndType(account.getId(), folder.getCode());
        return accountFolder.getPosition() == 1;
    }

    /**
     * Closes the folder without expunging and drops the session and folder, so the next openFolder
     * builds both again, then reconnects.
     */
    private void resetSession() {
        if (imapFolder.isOpen()) {
            try {
                imapFolder.close(false);
            } catch (MessagingException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't close imap folder for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
            }
        }
        session = null;
        imapFolder = null;
        connectSession();
    }

    /**
     * Writes the bookmarks read by checkFolderInfo and fetchNewMessages: the UID validity into
     * message count, the oldest stored sent time into last-modified and the newest into
     * total-size.
     */
    private void saveFolderState() {
        AccountFolderDao accountFolderDao = DatabaseManager.getDatabase().getAccountFolderDao();
        AccountFolder accountFolder = accountFolderDao
                .findByAccountAndType(account.getId(), folder.getCode());
        accountFolder.setMessageCount(uidValidity);
        accountFolder.setLastModified(DatabaseManager.getDatabase().getMessageDao()
                .getOldestSentTimeStamp(account.getId(), folder.getCode()));
        accountFolder.setTotalSize(DatabaseManager.getDatabase().getMessageDao()
                .getNewestSentTimeStamp(account.getId(), folder.getCode()));
        accountFolderDao.update(accountFolder, new EmptyLabel());
        state = SyncState.ALL_DONE;
        advance();
    }

    private void resetRetries() {
        retriesLeft = 3;
    }

    /**
     * Errors while closing are only logged; the run still completes and clears the syncing flag
     * through handleResult.
     */
    private void finishSync() {
        if (imapFolder != null && imapFolder.isOpen()) {
            try {
                imapFolder.close(false);
            } catch (MessagingException e) {
                ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                        + ": Can't close imap folder for account with address " + account.getLabel()
                        + ExceptionUtils.getFullStackTrace(e));
            }
        }
        state = SyncState.COMPLETED;
        handleResult(stopRequested, true, null);
    }

    /**
     * Does not return to its caller until every later state has run, since handleResult calls
     * processState directly.
     */
    private void advance() {
        if (stopRequested) {
            state = SyncState.COMPLETED;
        }
        handleResult(stopRequested, false, null);
    }

    private void resetFolderFlag() {
        markFolderIdle();
    }

    /**
     * Returns true when the folder's current UID validity matches the value captured in
     * checkFolderInfo; errors fail the run and return false.
     */
    private boolean checkUidValidity() {
        boolean result = false;
        try {
            if (false) {
                throw (FolderSyncException) null;
            }
            if (uidValidity == openFolder().getUIDValidity()) {
                result = true;
            }
        } catch (NoSuchProviderException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't check folder info for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        } catch (MessagingException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't check folder info for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        } catch (FolderSyncException e) {
            ApplicationContext.getAppComponent().onMessage(ImapSyncer.class.getName()
                    + ": Can't read folders for account with address " + account.getLabel()
                    + ExceptionUtils.getFullStackTrace(e));
            fail(e);
        }
        return result;
    }

    /**
     * Called after every saved message, so the callback can refresh once per message.
     */
    private void notifyFolderSelected() {
        callback.onFolderSelected(account, folder);
    }

    private void notifyFolderDeselected() {
        callback.onFolderDeselected(account, folder);
    }

    /** Marks the folder as syncing; returns false if it is already syncing */
    private boolean markFolderSyncing() {
        // Also returns false when the folder record is missing; depth 1 on the record is the
        // syncing flag.
        boolean result = false;
        AccountFolderDao accountFolderDao = DatabaseManager.getDatabase().getAccountFolderDao();
        AccountFolder accountFolder = accountFolderDao
                .findByAccountAndType(account.getId(), folder.getCode());

        if (accountFolder != null) {
            if (accountFolder.getDepth() != 1) {
                accountFolder.setDepth(1);
                accountFolderDao.update(accountFolder, new EmptyLabel());
                result = true;
            } else {
                // Already syncing
            }
        }
        return result;
    }

    /**
     * Depth 0 clears the syncing flag; a missing record is ignored.
     */
    private void markFolderIdle() {
        AccountFolderDao accountFolderDao = DatabaseManager.getDatabase().getAccountFolderDao();
        AccountFolder accountFolder = accountFolderDao
                .findByAccountAndType(account.getId(), folder.getCode());

        if (accountFolder != null) {
            accountFolder.setDepth(0);
            accountFolderDao.update(accountFolder, new EmptyLabel());
        }
    }

    /**
     * Extras key for the mode; Bundle.getBoolean yields false when it is absent, which selects
     * older-history mode.
     */
    private static final String SYNC_LATEST = "SYNC_LATEST";

    /**
     * Returns -1 without syncing when the folder is already marked as syncing or has no record.
     * Otherwise the whole state machine runs inside processState before this returns the number of
     * messages saved.
     */
    public int run(Bundle extras, SyncCallback callback) {
        this.extras = extras;
        ExtrasBundle extrasBundle = new ExtrasBundle(extras);
        long folderId = extrasBundle.getFolderId();
        folder = Folder.fromCode(folderId);
        long accountId = extrasBundle.getAccountId();
        account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
        serverSettings = DatabaseManager.getDatabase().getSettingDao().findByAccountId(account.getId());

        if (!markFolderSyncing()) {
            return -1;
        }
        stopRequested = false;
        DatabaseManager.getDatabase().getAccountFolderDao().resetCanceled(account.getId(), folder.getCode());
        this.callback = callback;
        // onDone is called before any sync work starts, not when the run finishes.
        callback.onDone();

        // The handlers are registered before any message content is parsed.
        MailAccountUtils.registerMailcapHandlers();
        state = SyncState.START;

        processState();

        // Clears the syncing flag again, whether the run completed normally, failed or was
        // stopped.
        markFolderIdle();

        return syncedCount;
    }

}
