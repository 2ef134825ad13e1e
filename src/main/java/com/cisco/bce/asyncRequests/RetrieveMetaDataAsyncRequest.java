package com.cisco.bce.asyncRequests;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.envelope.EnvelopeParser;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.norsarix.envelope.impl.SecureMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * This Object represents a BCE Retrieve MetaData Request as well as the needed information needed to perform this request to the BCE SDK.
 *
 */
public class RetrieveMetaDataAsyncRequest extends SdkAsyncRequest {

    private Auth auth;
    private Request request;
    private AndroidEnvelopeCover envelopeCover;
    private AndroidEnvelopeContent envelopeContent;
    private String requestKey;

    /**
     * This is the Parcelable Creator for the Retrieve MetaData Request.
     */
    public static final Parcelable.Creator CREATOR = new RetrieveMetaDataAsyncRequestCreator();

    /**
     * Creates an empty Retrieve MetaData Request
     */
    public RetrieveMetaDataAsyncRequest() {

    }

    /**
     * This constructor creates a Retrieve MetaData Request from a Java Parcel Object.
     *
     * @param in The Java Parcel Object of the Retrieve MetaData Request
     */
    public RetrieveMetaDataAsyncRequest(Parcel in) {
        // The read order must mirror writeToParcel, including auth and envelopeContent, which are
        // otherwise unused here.
        this.auth = in.readParcelable(Auth.class.getClassLoader());
        this.request = in.readParcelable(Request.class.getClassLoader());
        this.envelopeCover = in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.envelopeContent = in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        this.requestKey = in.readString();
    }

    /**
     * Maps the numeric priority from the SDK to the numeric priority used by the DB
     *
     * @param sensitivity priority value from SDK
     * @return mapped priority
     */
    private int mapPriority(int sensitivity) {
        // -1 is mapped to HIGH
        if (sensitivity == -1) {
            return Priority.HIGH.getValue();
        }
        return sensitivity;
    }

    /**
     * Creates the BCE Retrieve MetaData Request
     */
    public static Bundle createBundle(Bundle data, Folder folder, String pathFile, String tokenFile, RequestStatus operation) {

        return createBundleWithDelay(data, folder, pathFile, tokenFile, operation, 0);

    }

    /**
     * Creates the BCE Retrieve MetaData Request with the given message DB id
     */
    public static Bundle createBundleWithDelay(Bundle data, Folder folder, String pathFile, String tokenFile, RequestStatus operation, long msgDBId) {

        // A null Bundle is treated as empty when building the cover.
        Bundle refData = data == null ? new Bundle() : data;

        Request request = new Request();
        request.setFolder(folder);
        request.setCursor(pathFile);
        request.setOperation(operation);

        AndroidEnvelopeCover coverObj = AndroidEnvelopeCover.fromBundle(refData);
        coverObj.setReferences(tokenFile);

        RetrieveMetaDataAsyncRequest requestObj = new RetrieveMetaDataAsyncRequest();
        requestObj.setRequest(request);
        requestObj.setEnvelopeCover(coverObj);
        // The cover's thread topic becomes the request key, which is the session id.
        requestObj.setRequestKey(coverObj.getThreadTopic());

        Bundle dataOut = requestObj.toBundle();

        // ExtrasBundle writes the message DB id into dataOut; 0 is the value passed by
        // createBundle.
        ExtrasBundle extrasBundle = new ExtrasBundle(dataOut);
        extrasBundle.setMessageDbId(msgDBId);

        return dataOut;
    }

    /**
     * Applies the meta data from the retrieve meta data response to the current BCE Retrieve Request
     */
    private void applyMetaData(Bundle data, SecureMessage sender, byte[] message) {
        AndroidEnvelopeCover cover = this.envelopeCover;
        if (cover == null) {
            cover = new AndroidEnvelopeCover();
        }

        cover.setMessageId(sender.getSourceName());
        cover.setPriority(mapPriority(sender.getSensitivity()));

        EnvelopeParser parser = new EnvelopeParser();
        // The raw attachment bytes are decoded with the platform default charset before the
        // forgot-password URL is searched for.
        String messageConverted = new String(message);

        cover.setSender(sender.getUserId());
        cover.setSubject(sender.getSubject());

        try {
            Date createdDate = sender.getCreateDate();
            if (createdDate != null) {
                cover.setTimestamp(createdDate.getTime());
            } else {
                cover.setTimestamp(System.currentTimeMillis());
            }
        } catch (NoSuchFieldException ex) {
            ApplicationContext.getAppComponent().debug(RetrieveMetaDataAsyncRequest.class.getName() + ".applyMetaData: " + ExceptionUtils.getFullStackTrace(ex));
            cover.setTimestamp(System.currentTimeMillis());
        }

        String contentType = null;

        // A NullPointerException from getContentType is swallowed, which leaves the thread topic
        // unchanged.
        try {
            contentType = sender.getContentType();
        } catch (NullPointerException ex) {
        }

        if (contentType != null) {
            // The thread topic is the host part of the content type parsed as a URI.
            cover.setThreadTopic(Uri.parse(contentType).getHost());
        }

        cover.setSignature(parser.parseForForgotPasswordUrl(messageConverted));

        String[] toRecipientArray = sender.getRecipients();
        if (toRecipientArray == null) {
            toRecipientArray = new String[0];
        }
        List<SingleRecipient> toRecipients = SingleRecipient.fromAddresses(toRecipientArray);
        cover.setToRecipients(toRecipients);

        String[] ccRecipientArray = sender.getCcRecipients();
        if (ccRecipientArray == null) {
            ccRecipientArray = new String[0];
        }
        List<SingleRecipient> ccRecipients = SingleRecipient.fromAddresses(ccRecipientArray);
        cover.setCcRecipients(ccRecipients);

        List<SingleRecipient> recipients = new ArrayList<SingleRecipient>();
        recipients.addAll(toRecipients);
        recipients.addAll(ccRecipients);

        String replyTo = sender.getRecipient();
        // Reply-to falls back to the first To recipient, or the first CC recipient if there are no
        // To recipients. It stays null when there are no recipients at all.
        if (replyTo == null && recipients.size() > 0) {
            replyTo = recipients.get(0).toString(); // fall back to the first recipient if no replyTo is specified
        }
        cover.setReplyTo(replyTo);

        // This merges To and CC, dropping empty entries and duplicates (judged by equals) while
        // keeping first-seen order. The merged list replaces the To list set earlier, and the CC
        // list is kept.
        ArrayList<SingleRecipient> recipientStrings = new ArrayList<SingleRecipient>();
        for (int i = 0; i < recipients.size(); i++) {
            if (!recipients.get(i).toString().equals("")) {
                if (!recipientStrings.contains(recipients.get(i))) {
                    recipientStrings.add(recipients.get(i));
                }
            }
        }

        cover.setToRecipients(recipientStrings);
        data.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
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
     * Sets the AndroidEnvelopeCover Object to use in the MetaData Request
     */
    public void setEnvelopeCover(AndroidEnvelopeCover envelopeCover) {
        this.envelopeCover = envelopeCover;
    }

    /**
     * Sets the BCE Account Request Object
     */
    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * This method implements the execution of the BCE Retrieve MetaData Request
     */
    @Override
    public void execute(ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] attachment, Bundle data) {
        Request request = this.request;
        if (request == null) {
            request = new Request();
        }

        try {
            // The SDK is given the attachment bytes; any parse or cast failure is reported with
            // code 1003.
            SecureMessage sender = (SecureMessage) host.getController().sendRawData(attachment, null);
            applyMetaData(data, sender, attachment);

        } catch (Exception ex) {
            ApplicationContext.getAppComponent().debug(ServiceHolder.class.getName() + ".retrieveMetaData: " + ExceptionUtils.getFullStackTrace(ex));
            request.setRetries(1003);
            request.setToken(host.getServices().getContext().getString(R.string.msg_general_app_failure));
            data.putParcelable(Request.class.getName(), request);
        }
        // The Request is always put into the Bundle, whether or not the metadata was applied.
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
     * Returns the BCE AndroidEnvelopeCover Object
     *
     * @return AndroidEnvelopeCover
     */
    public AndroidEnvelopeCover getEnvelopeCover() {
        return this.envelopeCover;
    }

    /**
     * This method puts this Retrieve MetaData Request Object into a new Bundle Data Object, then returns the Bundle
     *
     * @return the Bundle Data Object with the Retrieve MetaData Request Data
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
     * This method writes the BCE Retrieve MetaData to a Java Parcel Object
     *
     * @param out   The Parcel Object that this BCE Retrieve MetaData Request will be written to
     * @param flags The Parcelable write flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor.
        out.writeParcelable(this.auth, 0);
        out.writeParcelable(this.request, 0);
        out.writeParcelable(this.envelopeCover, 0);
        out.writeParcelable(this.envelopeContent, 0);
        out.writeString(requestKey);
    }
}
