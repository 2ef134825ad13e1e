/*
 * Downloads one cached message from the account's IMAP server, finds an attached HTML file inside
 * it, and saves what that attachment yields back onto the cached message. execute reads the folder
 * and cached message from the extras, builds connection settings from the stored server settings,
 * opens the IMAP folder read-only and looks the message up by UID. fetchContent, findHtmlPart and
 * readPartBytes turn the message into the attachment's raw bytes. Those bytes go through the
 * controller's sendRawData, whose result supplies a host and a sensitivity that are saved with the
 * message, and storeAttachment writes the bytes under a fresh UUID. Failures do not throw out of
 * execute; they set a retry code, and sometimes a token text, on the held Request.
 */
package com.cisco.bce.asyncRequests;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.envelope.EnvelopeParser;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.envelope.impl.SecureMessage;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.exception.ExceptionUtils;

public class GetEmailInfoAsyncRequest extends BaseRequest {
  /**
   * Holds the outcome of execute through its retry code and token, and is the only field written
   * to and read from a Parcel.
   */
  private Request request;
  private String url;

  // -1 means no sensitivity was set on the envelope
  private int orHighPriority(final int p) {
    return p == -1 ? Priority.HIGH.getValue() : p;
  }

  private Object fetchContent(final Message message) throws IOException, MessagingException {
    // The copy constructor reads the whole message into a standalone MimeMessage, so content is
    // parsed from locally held data rather than through the server-backed IMAPMessage.
    Message copy = new MimeMessage((MimeMessage) message);
    try {
      return copy.getContent();
    } catch (final MessagingException e) {
      // Only the exact "Unable to load BODYSTRUCTURE" error, compared ignoring case, gets one
      // retry on a second copy built from the first; any other MessagingException is rethrown to
      // execute, which maps it to a retry code.
      if (copy instanceof MimeMessage
          && "Unable to load BODYSTRUCTURE".equalsIgnoreCase(e.getMessage())) {
        return ((Message) new MimeMessage((MimeMessage) copy)).getContent();
      } else {
        throw e;
      }
    }
  }

  /**
  * Writes the envelope bytes to storage unless a file for them already exists.
  */

  private void storeAttachment(final String accountLabel, final Folder folder, final String metaId, final byte[] bytes, final ServiceHost2 serviceHost) {
    // Stays null when the storage lookup throws FileNotFoundException, so that case is treated as
    // no file present.
    File attachmentMetaFile = null;
    try {
      attachmentMetaFile = ((ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE)).getFile(UriBuilder.metaUri(accountLabel, folder, metaId));
    }
    catch (final FileNotFoundException e) {
    }
    // Only when no file was found are the bytes written through the service layer to the same meta
    // URI; an existing file keeps its earlier contents.
    if (attachmentMetaFile == null) {
      serviceHost.getServices().writeUriData(UriBuilder.metaUri(accountLabel, folder, metaId), bytes);
    }
  }

  /**
   * Yields the decoded bytes of a part: base64 content arrives as a stream and is drained in
   * 1024-byte chunks, while any other content is cast to String and encoded as UTF-8. Content of
   * another type throws ClassCastException, which execute's general catch turns into retry code
   * 2001.
   */
  private byte[] readPartBytes(final MimeBodyPart part) throws IOException, MessagingException {
    byte[] bytes;
    Object content = part.getContent();
    if (content instanceof BASE64DecoderStream) {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      BASE64DecoderStream stream = (BASE64DecoderStream) content;
      try {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = stream.read(buffer)) != -1) {
          byteArrayOutputStream.write(buffer, 0, len);
        }
      }
      finally {
        // Both streams are closed even when a read fails; the array is only taken after the loop
        // has read to end of stream.
        stream.close();
        byteArrayOutputStream.close();
      }
      bytes = byteArrayOutputStream.toByteArray();
    }
    else {
      bytes = ((String) content).getBytes(Charset.forName("UTF-8"));
    }
    return bytes;
  }

  /**
   * Depth-first search that returns the first matching body part in document order, or null when
   * nothing matches or the object is neither a Multipart nor a MimeBodyPart, as with a plain
   * String body.
   */
  private MimeBodyPart findHtmlPart(final Object o) throws IOException, MessagingException {
    if (o instanceof Multipart) {
      Multipart m = (Multipart) o;
      int count = m.getCount();
      for (int i = 0; i < count; i++) {
        MimeBodyPart part = findHtmlPart((MimeBodyPart) m.getBodyPart(i));
        if (part != null) {
          return part;
        }
      }
    }
    else if (o instanceof MimeBodyPart) {
      MimeBodyPart part = (MimeBodyPart) o;
      // A part matches when it is text/html or application/octet-stream and its file name contains
      // .html or .shtml as a substring; a part with no file name never matches, even if it is
      // text/html.
      if ((part.isMimeType("application/octet-stream") || part.isMimeType("text/html")) && part.getFileName() != null && (part.getFileName().contains(".html") || part.getFileName().contains(".shtml"))) {
        return part;
      }
      // A part that itself holds a multipart is unpacked, so attachments nested inside alternative
      // or mixed sections are still reached.
      if (part.isMimeType("multipart/*")) {
        MimeBodyPart result = findHtmlPart(part.getContent());
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  public GetEmailInfoAsyncRequest() {
  }

  /**
   * Restores only the Request, in step with writeToParcel; url is not carried across the parcel.
   */
  public GetEmailInfoAsyncRequest(final Parcel in) {
    this.request = in.readParcelable(Request.class.getClassLoader());
  }

  public static final Parcelable.Creator CREATOR = new GetEmailInfoAsyncRequestCreator();

  /**
   * Stores this instance keyed by BaseRequest's class name rather than this class's own name.
   */
  public Bundle saveToBundle(final Bundle data) {
    data.putParcelable(BaseRequest.class.getName(), this);
    return data;
  }

  @Override
  public Request getRequest() {
    return request;
  }

  @Override
  public void setRequest(final Request request) {
    this.request = request;
  }

  @Override
  public void execute(final ServiceBridge serviceBridge, final ServiceHost2 serviceHost, final ValueHolder keys, final byte[] content, final Bundle extras) {
    ExtrasBundle bundle = new ExtrasBundle(extras);
    long folderCode = bundle.getFolderId();
    Folder folder;
    // A folder id of 0 means the folder arrived as a Serializable in the extras instead of as a
    // code.
    if (folderCode == 0) {
      folder = (Folder) extras.getSerializable(Folder.class.getName());
    }
    else {
      folder = Folder.fromCode(folderCode);
    }
    // The cached message must be present: reading its account happens before the try block, so a
    // missing one throws out of execute instead of setting a retry code.
    com.cisco.bce.dbObject.Message cachedMessage = (com.cisco.bce.dbObject.Message) extras.getParcelable(com.cisco.bce.dbObject.Message.class.getName());
    Account account = cachedMessage.getAccount();

    EmailServerSettings serverSettings = DatabaseManager.getDatabase().getSettingDao().findByAccountId(account.getId());
    EmailAccount emailAccount = new EmailAccount();
    emailAccount.setIncomingHost(serverSettings.getIncomingHost());
    emailAccount.setOutgoingHost(serverSettings.getOutgoingHost());
    emailAccount.setPassword(MailAccountUtils.getImapPassword(serverSettings.getAccountId()));
    emailAccount.setOutgoingPort(serverSettings.getOutgoingPort());
    // Mail handlers are registered before the session is created and before any content is parsed.
    MailAccountUtils.registerMailcapHandlers();
    Session session = MailAccountUtils.createImapSession(serverSettings.getIncomingConnectionType());
    IMAPFolder imapFolder = null;
    try {
      String folderName;
      // Only INBOX uses the mapped folder name; every other folder is resolved by finding the sent
      // folder on the server and saving it.
      if (folder == Folder.INBOX) {
        folderName = MailAccountUtils.getMappedFolderName(serverSettings.getId(), folder);
      }
      else {
        folderName = MailAccountUtils.findAndSaveSentFolder(serverSettings.getId(), emailAccount, session);
        // An empty name means no sent folder was found: code 2004 is set and nothing has been
        // opened, so the finally block has nothing to close.
        if (folderName.isEmpty()) {
          this.request.setRetries(2004);
          return;
        }
      }
      imapFolder = MailAccountUtils.getImapFolder(emailAccount, session, folderName);
      imapFolder.open(javax.mail.Folder.READ_ONLY);
      // The message's IMAP UID is kept in the cached message's last sync time field.
      IMAPMessage iMAPMessage = (IMAPMessage) imapFolder.getMessageByUID(cachedMessage.getLastSyncTime());
      // Code 2002 is set when no message with that UID remains in the folder.
      if (iMAPMessage == null) {
        this.request.setRetries(2002);
        return;
      }
      MimeBodyPart resultPart = findHtmlPart(fetchContent(iMAPMessage));
      if (resultPart != null) {
        byte[] bytes = readPartBytes(resultPart);
        // The controller's result is cast to SecureMessage; if it is null, getContentType throws
        // NullPointerException, which is caught so the case ends in the same no-URL branch below.
        SecureMessage secureMessage = (SecureMessage) (serviceHost.getController().sendRawData(bytes, null));
        String secureUrl = null;
        try {
          secureUrl = secureMessage.getContentType();
        }
        catch (final NullPointerException e) {
        }
        if (secureUrl == null) {
          ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ": no secureUrl found");
          this.request.setRetries(2001);
          this.request.setToken("Can't read message info for account with address " + account.getLabel() + ": no secureUrl found");
          return;
        }
        String newSecureUrl = Uri.parse(secureUrl).getHost();
        cachedMessage.setSummary(newSecureUrl);
        cachedMessage.setAttachmentInfo(new EnvelopeParser().parseForForgotPasswordUrl(new String(bytes)));
        cachedMessage.setPriority(orHighPriority(secureMessage.getSensitivity()));
        // A fresh UUID names the stored file; the same value is saved as the message's file path
        // and set as the cover's references, tying the database row to the stored bytes.
        String uuid = UUID.randomUUID().toString();
        cachedMessage.setFilePath(uuid);
        storeAttachment(account.getLabel() + "_" + newSecureUrl, folder, uuid, bytes, serviceHost);
        // The database update runs after the summary, attachment info, priority and file path are
        // all set, and after the bytes have been written.
        DatabaseManager.getDatabase().getMessageDao().update(cachedMessage, new AccountLabel(account));
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(extras);
        cover.setPriority(cachedMessage.getPriority());
        cover.setReferences(uuid);
      }
      else {
        ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ": no attachment found");
        this.request.setRetries(2001);
        this.request.setToken("Can't read message info for account with address " + account.getLabel() + ": no attachment found");
      }
    }
    catch (final MessagingException e) {
      ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
      // Authentication failures get code 2003; every other messaging error gets 2001.
      if (e instanceof AuthenticationFailedException) {
        this.request.setRetries(2003);
      }
      else {
        this.request.setRetries(2001);
      }
    }
    catch (final IOException e) {
      ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
      this.request.setRetries(2001);
    }
    catch (final NumberFormatException e) {
      ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
      this.request.setRetries(2005);
    }
    catch (final NullPointerException e) {
      ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
      this.request.setRetries(2005);
    }
    catch (final Exception e) {
      ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
      this.request.setRetries(2001);
    }
    finally {
      // The folder is closed without expunging, matching the read-only open; this also runs after
      // the early returns, and a close failure replaces any code set earlier with 2001.
      if (imapFolder != null && imapFolder.isOpen()) {
        try {
          imapFolder.close(false);
        }
        catch (final MessagingException e) {
          ApplicationContext.getAppComponent().onMessage(GetEmailInfoAsyncRequest.class.getName() + ": Can't read message info for account with address " + account.getLabel() + ExceptionUtils.getFullStackTrace((Throwable) e));
          this.request.setRetries(2001);
        }
      }
    }
  }

  @Override
  public String getSessionId() {
    return url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes only the Request, in the same order the Parcel constructor reads it.
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    out.writeParcelable((Parcelable) request, 0);
  }
}
