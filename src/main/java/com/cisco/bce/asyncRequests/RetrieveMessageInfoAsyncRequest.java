package com.cisco.bce.asyncRequests;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientDetailsCursor;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.MessageOps;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * This Object represents a BCE Retrieve Message Request as well as the needed information needed to perform this request to the BCE SDK.
 *
 */
public class RetrieveMessageInfoAsyncRequest extends SdkAsyncRequest {

    private Auth auth;
    private Request request;
    private MessageOps messageOps;
    private String requestKey;

    /**
     * This is the Parcelable Creator for the Retrieve Message Info Request.
     */
    public static final Parcelable.Creator CREATOR = new RetrieveMessageInfoAsyncRequestCreator();

    /**
     * Creates an empty Retrieve Message Info Request
     */
    public RetrieveMessageInfoAsyncRequest() {

    }

    /**
     * This constructor creates a Retrieve Message Info Request from a Java Parcel Object.
     *
     * @param in The Java Parcel Object of the Retrieve Message Info Request
     */
    public RetrieveMessageInfoAsyncRequest(Parcel in) {
        // Fields are read in the same order writeToParcel writes them.
        this.auth = in.readParcelable(Auth.class.getClassLoader());
        this.request = in.readParcelable(Request.class.getClassLoader());
        this.messageOps = in.readParcelable(MessageOps.class.getClassLoader());
        this.requestKey = in.readString();
    }

    /**
     * Builds a BCE Retrieve Message Info Request Bundle
     */
    public static Bundle buildBundle(String username, String address, long[] messageIds, String token) {
        Bundle data = new Bundle();

        Request request = new Request();
        request.setOperation(RequestStatus.RETRIEVE_MESSAGE_INFO);
        request.setHost(token);
        request.setQuery(address);

        MessageOps messageOps = new MessageOps();
        messageOps.setMessageIds(messageIds);

        Auth auth = new Auth();
        auth.setUsername(username);

        data.putParcelable(Auth.class.getName(), auth);
        data.putParcelable(Request.class.getName(), request);
        data.putParcelable(MessageOps.class.getName(), messageOps);

        RetrieveMessageInfoAsyncRequest requestObj = new RetrieveMessageInfoAsyncRequest();
        requestObj.setRequestKey(request.getQuery());
        requestObj.setAuth(auth);
        requestObj.setRequest(request);
        requestObj.setMessageOps(messageOps);

        return requestObj.toBundle();
    }

    /**
     * Updates the database with the recipient info regarding this recipient's disposition for the given message.
     */
    private void updateRecipient(String accountName, String folderId, RecipientInfo recipient) {
        // Looks up the account and local folder, finds or creates the message row from the
        // recipient's msgId, and then updates that recipient's details row. A missing account,
        // folder, msgId or recipientType property throws and aborts the whole execute.
        if (recipient != null) {

            // Get the account we are checking from db
            Account account = DatabaseManager.getDatabase().getAccountDao().findWithCredentials(accountName, folderId);
            // Get the message ID on the server
            String messageId = recipient.getParameters().get("msgId").toString();
            // Convert to the Folder ID on the local device DB
            long localFolderId = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(account.getId(), folderId).getId();
            // Gets message in DB, or creates message entry from the recipient.
            Message msg = DatabaseManager.getDatabase().getMessageDao().buildMessage(messageId, account, recipient, localFolderId);
            if (msg == null)
                throw new UnsupportedOperationException("Message wasn't found or created");

            // Create the ContentValues object to insert
            ContentValues cv = RecipientDetailsCursor.toContentValues(recipient, msg, 1);
            // Update where this recipient matches this message and this recipient type
            String where = "recipient_email = ? AND cres_id = ? AND recipient_type = ?";
            // The recipient row is matched on email, local message id and recipient type.
            String whereArgs[] = {recipient.getTo(), String.valueOf(msg.getId()), recipient.getParameters().get("recipientType").toString()};
            DatabaseManager.getDatabase().getServerDao().updateRecipients(account.getId(), cv, where, whereArgs);
        }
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
     * Sets the BCE Account Auth Object
     *
     * @param auth Auth Object
     */
    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    /**
     * Sets the Message Operations Object for this Retrieve Request
     */
    public void setMessageOps(MessageOps messageOps) {
        this.messageOps = messageOps;
    }

    /**
     * Sets the Request Object for this Retrieve Request
     */
    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * This method implements the execution of the BCE Retrieve Request
     */
    @Override
    public void execute(ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] attachment, Bundle data) {
        Auth auth = this.auth;
        if (auth == null) {
            auth = new Auth();
        }

        Request request = this.request;
        if (request == null) {
            request = new Request();
        }

        MessageOps messageOps = this.messageOps;
        if (messageOps == null) {
            messageOps = new MessageOps();
        }

        String username = auth.getUsername();
        String password = auth.getPassword();
        long[] messageIds = messageOps.getMessageIds();
        String token = request.getHost();
        String folderId = request.getQuery();

        Uri uri = UriBuilder.configUri(username + "_" + folderId);
        // The authority and path are joined with a slash. Since Uri.getPath normally begins with
        // "/", the result usually contains "//"; this key must match the one used wherever the
        // preferences are written.
        String uriString = uri.getAuthority() + "/" + uri.getPath();

        SharedPreferences prefs = host.getServices().getPreferences(uriString);
        Context context = host.getServices().getContext();
        String baseUrl = prefs.getString(context.getString(R.string.prefkey_external_secure_url), context.getString(R.string.pref_dv_external_secure_url));

        try {

            EncryptionPrefs encryptionPrefs = new EncryptionPrefs(host.getServices().getStorage());
            Map params = encryptionPrefs.buildRequestParams(host.getServices().getPreferences(uriString));

            // Build the message IDs string
            String msgIdStr = String.valueOf(messageIds[0]);
            for (int i = 1; i < messageIds.length; i++) {
                msgIdStr = msgIdStr + ", " + messageIds[i];
            }

            Cursor c = null;
            List<RecipientDetails> recipDetailsList = new ArrayList<RecipientDetails>();
            try {
                Account account = DatabaseManager.getDatabase().getAccountDao().findWithCredentials(username, folderId);
                c = DatabaseManager.getDatabase().getServerDao().queryByIds(account.getId(), msgIdStr);
                if (c.moveToFirst()) {
                    do {
                        RecipientDetailsCursor recipDetailsCursor = new RecipientDetailsCursor(c);
                        recipDetailsList.add(recipDetailsCursor.toRecipientDetails());
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The SDK is queried once per message key. Consecutive rows with the same key reuse
            // the recipients from the last successful call, so the query's ordering determines how
            // many calls are made.
            String previousEmail = "";
            RecipientInfo[] recipients = new RecipientInfo[0];
            for (RecipientDetails recipDetails : recipDetailsList) {
                // previousEmail actually holds a message key, not an email address.
                if (recipDetails.getRfcMessageId().equals(previousEmail)) {
                    for (int i = 0; i < recipients.length; i++) {
                        if (recipients[i].getTo().equals(recipDetails.getRecipientEmail())) {
                            this.updateRecipient(username, folderId, recipients[i]);
                        }
                    }
                } else {
                    MessageInformation messageInfo = host.getController().fetchReportDetails(recipDetails.getRfcMessageId(), username, password, baseUrl, token, params);
                    // Status 2 is treated as a failed login. Every non-zero status ends the loop,
                    // leaving later messages unchecked.
                    if (messageInfo.getStatus() == 2) {
                        ApplicationContext.getAppComponent().warn("Failed login attempt - " + username + " (" + folderId + ")");
                        clearAuthCache(host.getServices(), username + "_" + folderId);
                    }

                    // Retries and token reflect the most recent SDK call only.
                    request.setRetries(messageInfo.getStatus());
                    request.setToken(messageInfo.getErrorMessage());
                    if (messageInfo.getStatus() == 0) {
                        previousEmail = recipDetails.getRfcMessageId();
                        recipients = messageInfo.getRecipients();
                        for (int i = 0; i < recipients.length; i++) {
                            if (recipients[i].getTo().equals(recipDetails.getRecipientEmail())) {
                                this.updateRecipient(username, folderId, recipients[i]);
                            }
                        }

                        storeAuthCache(host.getServices(), auth, username + "_" + folderId, uriString);

                    } else {
                        break;
                    }
                }
            }

            data.putParcelable(Request.class.getName(), request);
        } catch (Exception ex) {
            // On any exception the Request gets code 1003 and the generic failure text.
            ApplicationContext.getAppComponent().onMessage(ServiceHolder.class.getName() + ".syncSentMessages: " + ExceptionUtils.getFullStackTrace(ex));
            request.setRetries(1003);
            request.setToken(host.getServices().getContext().getString(R.string.msg_general_app_failure));
            data.putParcelable(Request.class.getName(), request);
        }
        // The Request is always written to the Bundle, even after the catch has already written
        // it.
        data.putParcelable(Request.class.getName(), request);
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
     * This method puts this Retrieve Request Object into a new Bundle Data Object, then returns the Bundle
     *
     * @return the Bundle Data Object with the Retrieve Request Data
     */
    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putParcelable(BaseRequest.class.getName(), this);
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method writes this Retrieve Request Object to a Java Parcel Object.
     *
     * @param out   The Parcel Object that this BCE Retrieve Request Object will be written to
     * @param flags The Parcelable write flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor.
        out.writeParcelable(this.auth, 0);
        out.writeParcelable(this.request, 0);
        out.writeParcelable(this.messageOps, 0);
        out.writeString(requestKey);
    }
}
