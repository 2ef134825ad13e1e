/*
 * Encrypts an outgoing message through the host's controller, stores the result and reports it
 * back through the argument bundle. execute first checks the holder's EncryptionPrefs and adds the
 * sender as a blind-copy recipient when missing. A message whose estimated memory use fails the
 * device check is rejected. Otherwise execute calls authorize and hands the returned EnvelopeInfo
 * to saveEncryptedMessage, which numbers the recipients, writes the envelope to a storage uri,
 * processes the bundle, updates account status and syncs the read-by support flag. Outcomes are
 * recorded on the Request with setRetries and setToken and put into args under class-name keys.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerException;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.NetworkException;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.DateUtils;
import com.cisco.bce.utils.DeviceInfo;
import com.norsarix.envelope3.EnvelopeInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class EncryptAsyncRequest extends SdkAsyncRequest {

    /**
     * Creator used by the Android Parcel machinery to rebuild this request from what writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator CREATOR = new EncryptAsyncRequestCreator();

    private Auth auth;

    private Request request;

    private AndroidEnvelopeCover envelopeCover;

    private AndroidEnvelopeContent envelopeContent;

    private String keyId; // Session Id

    public EncryptAsyncRequest() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: auth, request, cover, content, then
     * keyId. A change on one side needs the same change on the other.
     */
    public EncryptAsyncRequest(Parcel in) {
        auth = in.readParcelable(Auth.class.getClassLoader());
        request = in.readParcelable(Request.class.getClassLoader());
        envelopeCover = in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        envelopeContent = in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        keyId = in.readString();
    }

    /**
     * Gives each recipient a number in a Bundle keyed by the recipient's string form. With a
     * starting counter of 10, To [a], Cc [b] and Bcc [c] map to 11, 12 and 13. Entries whose
     * string is empty are skipped without using a number. A repeated address keeps its last
     * number, while the counter still advances for each copy.
     */
    private Bundle buildRecipientCounts(
            ServiceComponents components,  Bundle args, EnvelopeInfo envelope
    ) {

        AndroidEnvelopeCover cover = envelopeCover == null
                ? new AndroidEnvelopeCover()
                : envelopeCover;

        final Auth auth = this.auth == null ? new Auth() : this.auth;
        final String username = auth.getUsername();

        final List<SingleRecipient> sendList = cover.getToRecipients();
        final List<SingleRecipient> replyCCList = cover.getCcRecipients();
        final List<SingleRecipient> viewerList = cover.getBccRecipients();

        // If the auth user is in none of the three lists, it is appended to the blind-copy list
        // first, so it is numbered last.
        SingleRecipient userSelf = new SingleRecipient(null, username);
        if (!(cover.getToRecipients().contains(userSelf)
                || cover.getCcRecipients().contains(userSelf)
                || cover.getBccRecipients().contains(userSelf))) {
            viewerList.add(userSelf);
        }

        // Per-recipient counter values
        Bundle extras = new Bundle();

        // Continue numbering from the sender's stored recipient counter
        Account account = components.getDatabase()
                .getAccountDao()
                .findByEmail(username);
        // Numbering starts at the largest server id stored for the account found by the auth
        // username, so that account must exist.
        int recipientCounter = components.getDatabase()
                .getServerDao()
                .maxServerId(account.getId());

        for (int i = 0; i < sendList.size(); i++) {
            if (!TextUtils.isEmpty(sendList.get(i).toString())) {
                recipientCounter += 1;
                extras.putInt(sendList.get(i).toString(), recipientCounter);
            }
        }

        for (int i = 0; i < replyCCList.size(); i++) {
            if (!TextUtils.isEmpty(replyCCList.get(i).toString())) {
                recipientCounter += 1;
                extras.putInt(replyCCList.get(i).toString(), recipientCounter);
            }
        }

        for (int i = 0; i < viewerList.size(); i++) {
            if (!TextUtils.isEmpty(viewerList.get(i).toString())) {
                recipientCounter += 1;
                extras.putInt(viewerList.get(i).toString(), recipientCounter);
            }
        }

        return extras;
    }

    /**
     * Only an envelope status of 0 leads to storing; any other status just copies the envelope's
     * error message into the request token. Null fields are replaced by fresh objects local to
     * this call, separate from the defaults execute creates, so changes execute makes to its own
     * defaults are not seen here. Setup failures are logged and rethrown as NetworkException.
     */
    private void saveEncryptedMessage(
            ServiceHost2 host, EncryptionPrefs prefs, String datestamp,
            long scheduled, Bundle args, EnvelopeInfo envelope, String encryptionPrefsName
    ) throws NetworkException {

        ServiceComponents components = host.getServices();

        final Request request = this.request == null
                ? new Request()
                : this.request;

        final Auth auth = this.auth == null
                ? new Auth()
                : this.auth;

        final AndroidEnvelopeCover cover = envelopeCover == null
                ? new AndroidEnvelopeCover()
                : envelopeCover;

        // The username and thread topic joined by an underscore name both the message uri and the
        // configuration uri whose preferences are read below.
        String sessionId = auth.getUsername()
                + "_"
                + cover.getThreadTopic();

        Folder folder = request.getFolder();
        String id = request.getHost();

        int decryption = envelope.getStatus();

        if (decryption == 0) {

            ApplicationContext.getAppComponent().info(
                    ServiceHolder.class.getName()
                            + ".saveMessage: Decrypt message by "
                            + auth.getUsername()
            );

            // The message id is the envelope's name template with ${date} and ${time} replaced by
            // the current compact date and time. It becomes the cover's references value and the
            // key of the header extras.
            String messageId = datestamp
                    .replace("${date}", DateUtils.getCurrentCompactDate())
                    .replace("${time}", DateUtils.getCurrentTime());

            cover.setReferences(messageId);
            cover.setTimestamp(System.currentTimeMillis());

            Bundle headerExtras;
            try {
                headerExtras = buildRecipientCounts(components, args, envelope);
            } catch (Exception e) {
                ApplicationContext.getAppComponent().onMessage(
                        ServiceHolder.class.getName()
                                + ".saveMessage: "
                                + ExceptionUtils.getFullStackTrace(e)
                );
                throw new NetworkException(e);
            }

            if (headerExtras == null) {

                // Keep the envelope's message on the request
                request.setToken(envelope.getErrorMessage());
                args.putParcelable(Request.class.getName(), request);

            } else {

                // Configure body and header extras
                cover.setBodyExtras(headerExtras);

                // The recipient numbers become the body extras. A fresh Bundle then maps the
                // references id to the scheduled value, which execute passes as the default
                // expiration (0 when unset).
                headerExtras = new Bundle();
                headerExtras.putLong(cover.getReferences(), scheduled);
                cover.setHeaderExtras(headerExtras);

                args.putParcelable(Auth.class.getName(), auth);
                args.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
                args.putParcelable(Request.class.getName(), request);

                // Fall back to this request's content if the bundle has none
                AndroidEnvelopeContent content = args.getParcelable(AndroidEnvelopeContent.class.getName());
                if (content == null && envelopeContent != null) {
                    args.putParcelable(AndroidEnvelopeContent.class.getName(), envelopeContent);
                }

                Uri uri = UriBuilder.metaUri(
                        sessionId, folder, messageId
                );

                // A FileNotFoundException from storage counts as no file. A missing file causes
                // the envelope bytes to be written to the uri and, further down, the account
                // status update.
                File file;
                try {
                    ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(
                            ControllerType.STORAGE
                    );
                    file = storage.getFile(uri);
                } catch (FileNotFoundException e) {
                    file = null;
                }

                if (file == null) {

                    // Write the encrypted envelope to the message uri
                    components.writeUriData(uri, envelope.getContent());

                }

                // Save the cursor
                request.setCursor(uri.toString());

                long mid;
                try {
                    // processBundle consumes the bundle prepared above and returns a long id that
                    // later feeds the account status value.
                    mid = components.processBundle(args);
                } catch (Exception e) {
                    ApplicationContext.getAppComponent().onMessage(
                            ServiceHolder.class.getName()
                                    + ".saveMessage: "
                                    + ExceptionUtils.getFullStackTrace(e)
                    );
                    throw new NetworkException(e);
                }

                // Extract host from the uri and get host related preferences
                Uri sentItem = UriBuilder.configUri(sessionId);
                // The preference name is the config uri's authority and path joined by a slash.
                String sessionPrefs = sentItem.getAuthority()
                        + "/"
                        + sentItem.getPath();

                Map<String, String> encryptionProps
                        = new EncryptionPrefs(components.getStorage())
                        .buildRequestParams(
                                components.getPreferences(
                                        sessionPrefs
                                )
                        );

                String displayKey = components.getStorage().getString(
                        R.string.prefkey_default_readby_display
                );

                String readByKey = components.getStorage().getString(
                        R.string.prefkey_default_readby
                );

                String supportKey = components.getStorage().getString(
                        R.string.prefkey_support_readby
                );

                // Each old value is looked up by its key with the encryption prefix stripped,
                // matching the keys of the map built from preferences. The equals calls below need
                // the display, read-by and support values to be present.
                String oldDisplayValue
                        = encryptionProps.get(
                        prefs.stripEncryptionPrefix(displayKey)
                );

                String oldReadByValue
                        = encryptionProps.get(
                        prefs.stripEncryptionPrefix(
                                readByKey
                        )
                );

                String oldUpstreamValue
                        = encryptionProps.get(
                        prefs.stripEncryptionPrefix(
                                supportKey
                        )
                );

                // Update properties for this encryption session
                Map<String, String> supportedStatus;
                try {

                    // buildSupportStatus supplies the current values to compare against; a null
                    // map is treated as no backend connection.
                    supportedStatus = buildSupportStatus(
                            host,
                            prefs,
                            encryptionProps,
                            id
                    );

                } catch (ControllerException e) {

                    ApplicationContext.getAppComponent().onMessage(
                            ServiceHolder.class.getName()
                                    + ".saveMessage: "
                                    + ExceptionUtils.getFullStackTrace(e)
                    );

                    throw new NetworkException(e);
                }


                if (supportedStatus == null) {
                    throw new NetworkException("Connection with backend not established");
                }

                String newUpstreamValue
                        = supportedStatus.get(
                        prefs.stripEncryptionPrefix(
                                supportKey
                        )
                );

                SharedPreferences.Editor editor = components.getPreferences(sessionPrefs).edit();
                int streamSize = envelope.getContent().length;

                // When the envelope was just written, the account's start times are updated and
                // its status is set to (int) mid plus the envelope length; mid 40 and 1000 bytes
                // give 1040. The cast keeps only the low 32 bits of mid. args must hold a Message
                // parcel here.
                if (file == null) {

                    Account account = DatabaseManager
                            .getDatabase()
                            .getAccountDao()
                            .findByEmail(auth.getUsername());

                    ApplicationContext.setLastStartTime(account.getId());
                    ApplicationContext.setFirstStartTime(
                            ((Message) args.getParcelable(Message.class.getName())).getId()
                    );

                    components.setAccountStatus(
                            (int) mid + streamSize, account
                    );

                }

                // Sync the read-by support flag with the server
                if (oldDisplayValue.equals("hidden") && oldReadByValue.equals("0")) {

                    // Do nothing

                } else {

                    // Only a change in the support value triggers an update. A change from 1 to 0
                    // records READ_BY_SWITCHED_OFF and stores "0"; a change from 0 to 1 records
                    // READ_BY_SWITCHED_ON and stores "1". Equal or other values leave the
                    // preference alone. The whole check is skipped when display is hidden and
                    // read-by is "0".
                    if (oldUpstreamValue.equals("1") && newUpstreamValue.equals("0")) {

                        // Switch off server side
                        request.setOperation(RequestStatus.READ_BY_SWITCHED_OFF);

                        PreferenceUtils.putPreferenceValue(
                                components.getStorage(),
                                editor,
                                supportKey,
                                "0"
                        );

                        // commit writes the preference synchronously before the response is
                        // prepared.
                        editor.commit();

                    } else if (oldUpstreamValue.equals("0") && newUpstreamValue.equals("1")) {

                        // Switch on server side
                        request.setOperation(RequestStatus.READ_BY_SWITCHED_ON);

                        PreferenceUtils.putPreferenceValue(
                                components.getStorage(),
                                editor,
                                supportKey,
                                "1"
                        );

                        editor.commit();

                    }

                }

                // Prepare the response
                args.putParcelable(Request.class.getName(), request);
                args.putParcelable(AndroidEnvelopeCover.class.getName(), cover);

            }

        } else {

            // Keep the envelope's message on the request
            request.setToken(envelope.getErrorMessage());

            // Prepare the response
            args.putParcelable(Request.class.getName(), request);

        }
    }

    @Override
    public Request getRequest() {
        return request;
    }

    public void setEnvelopeContent(AndroidEnvelopeContent content) {
        envelopeContent = content;
    }

    public void setEnvelopeCover(AndroidEnvelopeCover cover) {
        envelopeCover = cover;
    }

    public void setAuth(Auth value) {
        auth = value;
    }

    @Override
    public void setRequest(Request r) {
        request = r;
    }

    /**
     * Returns without touching args when the holder or its EncryptionPrefs is missing, and does
     * nothing when the host has no service components. Every other path ends with the Request in
     * args. Its code is 1002 for low memory, 1003 for any exception while encrypting or saving,
     * and otherwise the envelope status.
     */
    @Override
    public void execute(
            ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] session, Bundle args
    ) {

        if (holder == null) {
            // Do nothing
            return;
        }

        EncryptionPrefs props = holder.getValue();
        if (props == null) {
            // Do nothing
            return;
        }

        ServiceComponents components = host.getServices();

        if (components == null) {

            // Do nothing

        } else {

            Request request = this.request == null
                    ? new Request()
                    : this.request;

            AndroidEnvelopeCover cover = envelopeCover == null
                    ? new AndroidEnvelopeCover()
                    : envelopeCover;

            AndroidEnvelopeContent content = envelopeContent == null
                    ? new AndroidEnvelopeContent()
                    : envelopeContent;

            String messageTitle = cover.getSubject();
            String messageBody = content.getBody().getText();

            // Sender address
            String username = cover.getSender();

            // Make sure the sender is among the recipients
            final SingleRecipient replyCC = new SingleRecipient(null, username);

            final List<SingleRecipient> sendToList = cover.getToRecipients();
            final List<SingleRecipient> replyCCList = cover.getCcRecipients();
            final List<SingleRecipient> invisibleList = cover.getBccRecipients();

            // The sender counts as present if it is in any of the three lists. Otherwise it is
            // added as a blind-copy recipient, and its normalized address becomes the cover's
            // correlation id.
            final boolean included = sendToList.contains(replyCC)
                    || replyCCList.contains(replyCC)
                    || invisibleList.contains(replyCC);

            // Add only if sender is new
            if (!included) {
                invisibleList.add(replyCC);
                cover.setCorrelationId(replyCC.getNormalizedAddress());
            }

            // Check memory consumption
            List<Attachment> data = content.getAttachments();
            // The estimate counts two bytes per body character plus each attachment's size; 500
            // characters with attachments of 1000 and 2000 give 4000. Any non-zero code from the
            // device check rejects the message with code 1002.
            long memoryVol = messageBody.length() * 2L;

            for (Attachment a : data) {
                memoryVol += a.getSize();
            }

            if (DeviceInfo.getMemoryStatusCode(memoryVol) != 0x0) {

                // Not enough memory
                request.setRetries(1002);
                request.setToken(
                        components.getStorage().getString(
                                R.string.msg_not_enough_memory
                        )
                );

                args.putParcelable(Request.class.getName(), request);

            } else {

                // The request's host holds the message id, its path the address used as a
                // preference name and uri, and its query the part placed after mobile@.
                String messageId = request.getHost();

                String address = request.getPath();

                String email = "mobile@" + request.getQuery();
                Uri userId = Uri.parse("cisco://" + address);

                try {

                    // Load the encryption preferences for this account
                    Map<String, String> requestPrefs = new EncryptionPrefs(
                            components.getStorage()).buildRequestParams(
                            components.getPreferences(address)
                    );

                    // If a file exists for the uri built from the address, its absolute path is
                    // passed to authorize; otherwise null is passed. The finally block deletes
                    // that file afterwards.
                    File file = components.getFileForUri(userId);
                    String content0 = file != null ? file.getAbsolutePath() : null;

                    // Encrypt the message
                    EnvelopeInfo envelope = host.getController().authorize(
                            messageTitle,
                            messageBody,
                            username,
                            sendToList,
                            replyCCList,
                            invisibleList,
                            data,
                            messageId,
                            content0,
                            requestPrefs,
                            email
                    );

                    // The envelope from authorize supplies the HTML and plain bodies returned in
                    // args, a status stored as the request code, and a message id set on the
                    // cover.
                    String htmlText = envelope.getHtmlBody();
                    String plainText = envelope.getTextBody();

                    // Save the result code
                    request.setRetries(envelope.getStatus());

                    // Save the message id
                    cover.setMessageId(envelope.getMessageId());

                    SharedPreferences userPrefs = components.getPreferences(address);

                    // The default expiration is read from the address's preferences, 0 if unset,
                    // and handed to saveEncryptedMessage as the scheduled value.
                    final long defaultExpiration = userPrefs.getLong(
                            components.getStorage().getString(
                                    R.string.prefkey_default_expiration
                            ), 0);

                    saveEncryptedMessage(
                            host, props, envelope.getNameTemplate(), defaultExpiration, args, envelope, address
                    );

                    // Increment encrypted message and recipient count for the user
                    Uri upstreamAddress = UriBuilder.configUri(
                            username
                                    + "_"
                                    + request.getQuery()
                    );

                    // Call-home counters live in the preferences named by the authority and path
                    // of the config uri for the username and query joined by an underscore.
                    String upstream = upstreamAddress.getAuthority()
                            + "/"
                            + upstreamAddress.getPath();

                    increaseCallHomeCounter(
                            components, props, upstream,
                            components.getStorage().getString(R.string.prefkey_call_home_encrypted_count)
                    );

                    // The recipient counter grows by the sum of the three list sizes; 2 To and 1
                    // Cc recipients plus the appended sender give 4.
                    increaseCallHomeCounterBy(
                            components, props, upstream,
                            components.getStorage().getString(R.string.prefkey_call_home_recipients_count),
                            sendToList.size() + replyCCList.size() + invisibleList.size()
                    );

                    args.putString("messageBodyHtml", htmlText);
                    args.putString("messageBodyText", plainText);
                    args.putParcelable(Request.class.getName(), request);
                    args.putParcelable(AndroidEnvelopeCover.class.getName(), cover);

                } catch (Exception e) {

                    ApplicationContext.getAppComponent().onMessage(
                            ServiceHolder.class.getName()
                                    + ".encryptMessage: "
                                    + ExceptionUtils.getFullStackTrace(e)
                    );

                    // Any failure in preparation, encryption, saving or counting ends here. The
                    // request gets code 1003 and the general failure message, and the output
                    // bodies are not set.
                    request.setRetries(1003);

                    request.setToken(
                            host.getServices().getStorage().getString(
                                    R.string.msg_general_app_failure
                            )
                    );

                    args.putParcelable(Request.class.getName(), request);

                } finally {

                    try {

                        // Remove the uri
                        host.getServices().getAppController().deleteFile(userId);

                    } catch (FileNotFoundException e) {
                        // Ignore
                    }

                }

                // Putting the request again means every path past the memory check ends with the
                // request in args.
                args.putParcelable(Request.class.getName(), request);

            }

        }

    }

    public void setKeyId(String id) {
        keyId = id;
    }

    @Override
    public String getSessionId() {
        return keyId;
    }

    public Auth getAuth() {
        return auth;
    }

    public AndroidEnvelopeCover getEnvelopeCover() {
        return envelopeCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AndroidEnvelopeContent getEnvelopeContent() {
        return envelopeContent;
    }

    // Stores this request in a new bundle
    public Bundle toBundle() {
        Bundle args = new Bundle();
        // The key is the BaseRequest class name, shared with the other request types.
        args.putParcelable(BaseRequest.class.getName(), this);
        return args;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor.
        dest.writeParcelable(auth, 0);
        dest.writeParcelable(request, 0);
        dest.writeParcelable(envelopeCover, 0);
        dest.writeParcelable(envelopeContent, 0);
        dest.writeString(keyId);
    }

}
