package com.cisco.bce.asyncRequests;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.sync.error.FolderSyncException;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.MailSessionProperties;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.sun.mail.imap.IMAPFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Async request that builds a MIME message from the envelope cover and a stored attachment file,
 * optionally copies it to the IMAP Sent folder, and sends it over SMTP. Its outcome is reported by
 * writing the Request into the caller's Bundle.
 */
public class NativeSendAsyncRequest extends BaseRequest {

    private Auth auth;
    private Request request;
    private AndroidEnvelopeCover envelopeCover;
    private AndroidEnvelopeContent envelopeContent;
    private String requestKey;

    /**
     * This is the Parcelable Creator for the Native Send Request.
     */
    public static final Parcelable.Creator CREATOR = new NativeSendAsyncRequestCreator();

    /**
     * Creates an empty Native Send Request
     */
    public NativeSendAsyncRequest() {

    }

    /**
     * This constructor creates a Native Send Request from a Java Parcel Object.
     *
     * @param in The Java Parcel Object of the Native Send Request
     */
    public NativeSendAsyncRequest(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them: auth, request,
        // cover, content, then the key. Any reordering on either side corrupts every field that
        // follows.
        this.auth = in.readParcelable(Auth.class.getClassLoader());
        this.request = in.readParcelable(Request.class.getClassLoader());
        this.envelopeCover = in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.envelopeContent = in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        this.requestKey = in.readString();
    }

    /**
     * Sends a Secure Email from the native client
     */
    private void sendSecureEmail(Bundle data, Context context, SharedPreferences prefs, String accountKey, EmailServerSettings settings, String attachmentName, File attachment) throws IOException {

        // With no server settings, nothing is sent; the Request is returned with operation
        // START_CHOOSER instead.
        if (settings != null) {
            // SMTP host, port and security stand where the add-account form stores them
            final String username = settings.getOutgoingUsername();
            final String password = MailAccountUtils.getSmtpPassword(settings.getAccountId());
            final String host = settings.getIncomingUsername();
            final int port = settings.getOutgoingConnectionType();

            Properties props = MailSessionProperties.create(settings.getIncomingConnectionType());
            // Setting quitwait to false means closing the transport does not wait for the server's
            // reply to QUIT.
            props.put("mail.smtp.quitwait", "false");

            Session session = Session.getInstance(props, new NativeSendAuthenticator(this, username, password));

            Transport transport = null;
            try {

                AndroidEnvelopeCover cover = this.envelopeCover;
                if (cover == null) {
                    cover = new AndroidEnvelopeCover();
                }

                Auth auth = this.auth;
                if (auth == null) {
                    auth = new Auth();
                }

                Message message = new MimeMessage(session);
                // The sender address is the accountKey argument, which execute passes as the Auth
                // username.
                message.setFrom(new InternetAddress(accountKey));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(cover.getToRecipientsString()));
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cover.getCcRecipientsString()));
                // BCC is only set when the cover has BCC recipients and the first resolved address
                // is non-null. Each address is followed by a comma, for example "a@x,b@y,", and
                // InternetAddress.parse accepts the trailing comma.
                if (cover.getBccRecipients().size() > 0) {
                    String[] recipients = MailAccountUtils.filterRecipientsExcluding(cover.getBccRecipients(), cover.getCorrelationId());
                    // Make sure we have non-null bcc recipients
                    if (recipients.length > 0 && recipients[0] != null) {
                        StringBuilder sb = new StringBuilder();
                        for (String recipient : recipients) {
                            sb.append(recipient.toString());
                            sb.append(',');
                        }
                        message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(sb.toString()));
                    }
                }
                message.setSubject(cover.getSubject());

                Multipart multipart = new MimeMultipart("mixed");

                // Non-attachment portion of multipart message
                MimeBodyPart messageBodyHtml = new MimeBodyPart();
                messageBodyHtml.setText(data.getString("messageBodyHtml"), "utf-8", "html");

                multipart.addBodyPart(messageBodyHtml);

                // Attachment portion of multipart message
                MimeBodyPart messageBodyPartExistingFile = new MimeBodyPart();
                // attachFile throws IOException when the file is missing. That exception is not
                // caught here and propagates to execute.
                messageBodyPartExistingFile.attachFile(attachment.getAbsolutePath());
                messageBodyPartExistingFile.setFileName(attachmentName);
                messageBodyPartExistingFile.setDisposition(Part.ATTACHMENT);
                // This overrides the Content-Type that attachFile derived from the file, so the
                // attachment is always labelled text/html.
                messageBodyPartExistingFile.setHeader("Content-Type", "text/html");
                multipart.addBodyPart(messageBodyPartExistingFile);

                // Put parts in message
                MailAccountUtils.registerMailcapHandlers();
                message.setContent(multipart);
                // saveChanges fixes the headers before the IMAP append, so the Sent copy and the
                // SMTP copy carry the same headers.
                message.saveChanges();

                // Check if user allows message to be saved to the Sent folder
                boolean bStopWaitingForSentFolderCopy = true;
                // The message is only sent when the Sent-folder copy succeeds or saving is
                // disabled. If the Sent folder cannot be found, nothing is sent and retries is set
                // to 4003.
                if (settings.getSaveSent() == 1) {
                    bStopWaitingForSentFolderCopy = appendToSentFolder(data, settings, message);
                }

                if (bStopWaitingForSentFolderCopy) {
                    transport = session.getTransport("smtp");
                    transport.connect(host, port, username, password);
                    transport.sendMessage(message, message.getAllRecipients());
                }

            } catch (MessagingException mex) {
                // Retries carries a status code: 4002 for an authentication failure, 4001 for any
                // other mail failure. this.request is dereferenced here without a null check.
                if (mex instanceof AuthenticationFailedException) {
                    this.request.setRetries(4002);
                } else {
                    this.request.setRetries(4001);
                }
                ApplicationContext.getAppComponent().warn("onSendSecureEmail: " + mex.toString());
            } catch (FolderSyncException mex) {
                ApplicationContext.getAppComponent().warn("onSendSecureEmail: " + mex.toString());
                this.request.setRetries(4001);
            } finally {
                if (transport != null) {
                    try {
                        transport.close();
                    } catch (MessagingException mex) {
                        ApplicationContext.getAppComponent().warn("onSendSecureEmail: " + mex.toString());
                        this.request.setRetries(4001);
                    }
                }
            }
            // The Request is put into the Bundle whether the send succeeded or failed; the retries
            // value tells the caller which happened.
            Request request = this.request;
            if (request == null) {
                request = new Request();
            }

            data.putParcelable(Request.class.getName(), request);
        } else {

            Request request = this.request;
            if (request == null) {
                request = new Request();
            }

            request.setOperation(RequestStatus.START_CHOOSER);
            data.putParcelable(Request.class.getName(), request);
        }
    }

    /**
     * Copies the message to the "Sent" folder if necessary
     *
     * @return whether the message should now be sent through SMTP
     * @throws MessagingException
     */
    private boolean appendToSentFolder(Bundle data, EmailServerSettings settings, Message message) throws MessagingException {
        // Returns true when the message has been appended to the Sent folder, and false when the
        // folder path is empty. Exceptions from the IMAP calls propagate to the caller.
        boolean bStopWaitingForSentFolderCopy = true;

        // Session for the remote message store
        Session dbSession = MailAccountUtils.createImapSession(settings.getIncomingConnectionType());

        // Populate server config obj
        EmailAccount serverConfig = new EmailAccount();
        serverConfig.setIncomingHost(settings.getIncomingHost());
        serverConfig.setOutgoingHost(settings.getOutgoingHost());
        serverConfig.setPassword(MailAccountUtils.getImapPassword(settings.getAccountId()));
        serverConfig.setOutgoingPort(settings.getOutgoingPort());

        // Look up the sent folder path on the server
        List foldersFound = new ArrayList();
        // foldersFound is filled with the server's folder names, so that when lookup fails the
        // caller can offer them under the key IMAP_FOLDERS.
        String savedAbsolutePath = MailAccountUtils.findSentFolderName(settings.getAccountId(), serverConfig, dbSession, foldersFound);

        // Store the sent folder path for this account
        MailAccountUtils.setMappedFolderName(settings.getAccountId(), Folder.SENT, savedAbsolutePath);

        if (savedAbsolutePath.isEmpty()) {
            ApplicationContext.getAppComponent().warn("onSendSecureEmail: " + settings.getAccountId() + ": sent folder not found");
            this.request.setRetries(4003);
            data.putStringArray("IMAP_FOLDERS", (String[]) foldersFound.toArray(new String[foldersFound.size()]));
            bStopWaitingForSentFolderCopy = false;
        } else {
            IMAPFolder sentFolder = MailAccountUtils.getImapFolder(serverConfig, dbSession, savedAbsolutePath);
            sentFolder.open(javax.mail.Folder.READ_WRITE);
            sentFolder.appendMessages(new Message[]{message});
            // Passing false to close keeps messages flagged as deleted, so the folder is not
            // expunged.
            sentFolder.close(false);
        }

        return bStopWaitingForSentFolderCopy;
    }

    /**
     * Returns the BCE Account Request Object
     *
     * @return Request
     */
    @Override
    public Request getRequest() {
        return request;
    }

    /**
     * Sets the AndroidEnvelopeContent Object to use in the Native Send Request
     */
    public void setEnvelopeContent(AndroidEnvelopeContent envelopeContent) {
        this.envelopeContent = envelopeContent;
    }

    /**
     * Sets the AndroidEnvelopeCover Object to use in the Native Send Request
     */
    public void setEnvelopeCover(AndroidEnvelopeCover envelopeCover) {
        this.envelopeCover = envelopeCover;
    }

    /**
     * Sets the BCE Account Auth Object
     */
    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    /**
     * Sets the Request Object
     */
    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * This method implements the execution of the Native Send Request
     */
    @Override
    public void execute(ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] attachment, Bundle data) {
        // Null fields are replaced by empty objects so the lookups below do not throw. The
        // settings lookup can still fail on an empty sort key, before the try block.
        Auth auth = this.auth;
        if (auth == null) {
            auth = new Auth();
        }

        Request request = this.request;
        if (request == null) {
            request = new Request();
        }

        AndroidEnvelopeCover cover = this.envelopeCover;
        if (cover == null) {
            cover = new AndroidEnvelopeCover();
        }

        String token = request.getPath();
        // The Request's sort key holds the account id whose server settings row is used.
        EmailServerSettings settings = DatabaseManager.getDatabase().getSettingDao().findByAccountId(Long.valueOf(request.getSortKey()));

        Context context = ApplicationContext.getInstance();
        // The Request path serves as the SharedPreferences file name.
        SharedPreferences prefs = context.getSharedPreferences(token, Context.MODE_PRIVATE);

        try {

            // Get the file for the message URI
            String username = auth.getUsername();
            // For example, username "u" and thread topic "t" give accountKey "u_t", which is used
            // to locate the stored message file.
            String accountKey = username + "_" + cover.getThreadTopic();
            Uri messageUri = UriBuilder.metaUri(accountKey, request.getFolder(), cover.getReferences());
            File file = host.getServices().getFileForUri(messageUri);

            // The cover's references value is passed as both the attachment's display name and the
            // key in the message URI.
            sendSecureEmail(data, context, prefs, auth.getUsername(), settings, cover.getReferences(), file);

        } catch (Exception ex) {
            ApplicationContext.getAppComponent().warn("onSendSecureEmail: " + ex.toString());
            request.setRetries(4001);
            data.putParcelable(Request.class.getName(), request);
        }
    }

    /**
     * Sets the Request Key
     */
    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Returns the request key.
     *
     * @return The request key.
     */
    @Override
    public String getSessionId() {
        return this.requestKey;
    }

    /**
     * Returns the BCE Account Auth Object
     *
     * @return Auth Object
     */
    public Auth getAuth() {
        return this.auth;
    }

    /**
     * Returns the AndroidEnvelopeCover Object
     *
     * @return AndroidEnvelopeCover Object
     */
    public AndroidEnvelopeCover getEnvelopeCover() {
        return this.envelopeCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method puts this Native Send Request Object into a new Bundle Data Object, then returns the Bundle
     *
     * @return the Bundle Data Object with the Native Send Request Data
     */
    public Bundle toBundle() {
        Bundle data = new Bundle();
        // The request is stored under the BaseRequest class name, so a reader must look it up with
        // that key.
        data.putParcelable(BaseRequest.class.getName(), this);
        return data;
    }

    /**
     * This method writes this Native Send Request Object to a Java Parcel Object.
     *
     * @param out   The Parcel Object that this Native Send Request Object will be written to
     * @param flags The Parcelable write flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the Parcel constructor's read order.
        out.writeParcelable(this.auth, 0);
        out.writeParcelable(this.request, 0);
        out.writeParcelable(this.envelopeCover, 0);
        out.writeParcelable(this.envelopeContent, 0);
        out.writeString(requestKey);
    }
}
