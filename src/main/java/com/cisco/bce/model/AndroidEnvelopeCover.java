/*
 * Carries a message's header data (message id, sender, timestamp, recipient lists, subject, flags,
 * threading fields, retry count, attachments and extra bundles) and sends it through Android
 * parcels. writeToParcel and the Parcel constructor mirror each other field by field, and each
 * boolean travels as a byte of 1 or 0. A field added to one method must be added to the other at
 * the same position. The copy constructor assigns the incoming cover's lists and bundles by
 * reference, so changes to those objects show through both covers. setSubject swaps one marker
 * subject for a localized label, and the three recipient string methods join SingleRecipient
 * entries with commas.
 */
package com.cisco.bce.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AndroidEnvelopeCover implements Parcelable, Serializable {

	private String messageId;
	private String sender;
	private long timestamp;

	private List toRecipients;
	private List ccRecipients;
	private List bccRecipients;
	private String subject;
	
	private int priority;
	private boolean flagged;

	private boolean encrypted;

	private boolean signed;
	
	private String references;
	private String replyTo;
	

	private boolean draft;
	private String correlationId;
	private int retryCount;
	private String signature;

	private ArrayList attachments;
	
	private Bundle bodyExtras;
	private Bundle headerExtras;
	
	private String threadTopic;
	private boolean receiptRequested;


	/**
	 * Starts the three recipient lists empty, so the recipient string methods work before any
	 * setter runs; attachments, bundles and strings stay null.
	 */
	public AndroidEnvelopeCover() {
		toRecipients = new ArrayList();
		ccRecipients = new ArrayList();
		bccRecipients = new ArrayList();
	}

	/**
	 * The subject is assigned directly rather than through setSubject, so the no-subject marker is
	 * not replaced during a copy.
	 */
	public AndroidEnvelopeCover(AndroidEnvelopeCover incomingCover) {
		this.subject = incomingCover.getSubject();
		this.sender = incomingCover.getSender();
		
		this.toRecipients = incomingCover.getToRecipients();
		this.ccRecipients = incomingCover.getCcRecipients();
		this.bccRecipients = incomingCover.getBccRecipients();
		
		this.replyTo = incomingCover.getReplyTo();
		this.priority = incomingCover.getPriority();
		this.flagged = incomingCover.isFlagged();
		this.timestamp = incomingCover.getTimestamp();
		this.messageId = incomingCover.getMessageId();
		this.encrypted = incomingCover.isEncrypted();
		this.signed = incomingCover.isSigned();
		this.draft = incomingCover.isDraft();
		this.references = incomingCover.getReferences();
		this.threadTopic = incomingCover.getThreadTopic();
		this.receiptRequested = incomingCover.isReceiptRequested();
		this.retryCount = incomingCover.getRetryCount();
		this.attachments = incomingCover.getAttachments();
		this.signature = incomingCover.getSignature();
		this.bodyExtras = incomingCover.getBodyExtras();
		this.headerExtras = incomingCover.getHeaderExtras();
		this.correlationId  = incomingCover.getCorrelationId();
	}

	/**
	 * Create an instance of this class from bundle object.
	 * 
	 * @param bundle
	 *            incoming bundle.
	 * @return instance of this class.
	 */
	public static AndroidEnvelopeCover fromBundle(Bundle bundle){
		// Reads the cover stored under the fully qualified class name; when the entry is missing
		// it returns a new cover with empty recipient lists.
		AndroidEnvelopeCover tempCover = 
			(AndroidEnvelopeCover) bundle.getParcelable(AndroidEnvelopeCover.class.getName());
		if (tempCover == null) {
			tempCover = new AndroidEnvelopeCover();
		}
		return tempCover;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The marker string is read from the application context's resources. A null subject, or any
	 * other text, is stored unchanged. For example, passing the marker text stores the no-subject
	 * label, and getSubject then returns that label.
	 */
	public void setSubject(String subject) {
		// Swap the null-subject marker for the localized no-subject label
		if (subject != null
				&& subject.equals(ApplicationContext.getInstance().getResources()
						.getString(R.string.PostX_Null_Subject))) {
			this.subject = ApplicationContext.getInstance().getResources()
					.getString(R.string.label_no_subject);
		} else {
			this.subject = subject;
		}
	}

	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}
	
	public void setToRecipients(List recipients) {
		this.toRecipients = recipients;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public String getSender() {
		return sender;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setBodyExtras(Bundle bodyExtras) {
		this.bodyExtras = bodyExtras;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setCcRecipients(List recipients) {
		this.ccRecipients = recipients;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public List<SingleRecipient> getToRecipients() {
		return toRecipients;
	}

	public void setHeaderExtras(Bundle headerExtras) {
		this.headerExtras = headerExtras;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public void setBccRecipients(List recipients) {
		this.bccRecipients = recipients;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public List<SingleRecipient> getCcRecipients() {
		return ccRecipients;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public List<SingleRecipient> getBccRecipients() {
		return bccRecipients;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setReceiptRequested(boolean receiptRequested) {
		this.receiptRequested = receiptRequested;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setReferences(String references) {
		this.references = references;
	}

	public String getReplyTo() {
		return replyTo;
	}


	public void setThreadTopic(String threadTopic) {
		this.threadTopic = threadTopic;
	}

	public int getPriority() {
		return priority;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getMessageId() {
		return messageId;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isDraft() {
		return draft;
	}

	public String getReferences() {
		return references;
	}

	public String getThreadTopic() {
		return threadTopic;
	}

	public boolean isReceiptRequested() {
		return receiptRequested;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Returns the stored list itself; it stays null unless it is set or read from a parcel.
	 */
	public ArrayList getAttachments() {
		return attachments;
	}

	public String getSignature() {
		return signature;
	}

	public Bundle getBodyExtras() {
		return bodyExtras;
	}

	public Bundle getHeaderExtras() {
		return headerExtras;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; one mismatch would shift every
	 * later value.
	 */
	public AndroidEnvelopeCover(Parcel in) {
		subject = in.readString();
		sender = in.readString();

		// Each list is created empty first because readList appends into an existing list.
		toRecipients = new ArrayList();
		in.readList(toRecipients, SingleRecipient.class.getClassLoader());

		ccRecipients = new ArrayList();
		in.readList(ccRecipients, SingleRecipient.class.getClassLoader());

		bccRecipients = new ArrayList();
		in.readList(bccRecipients, SingleRecipient.class.getClassLoader());

		replyTo = in.readString();

		priority = in.readInt();
		// A byte of 1 means true; any other byte value reads as false.
		flagged = in.readByte() == 1;
		timestamp = in.readLong();
		messageId = in.readString();
		encrypted = in.readByte() == 1;
		signed = in.readByte() == 1;
		draft = in.readByte() == 1;
		references = in.readString();
		threadTopic = in.readString();
		receiptRequested = in.readByte() == 1;
		retryCount = in.readInt();

		attachments = new ArrayList();
		in.readList(attachments, SingleRecipient.class.getClassLoader());

		signature = in.readString();
		bodyExtras = in.readBundle();
		headerExtras = in.readBundle();
		correlationId = in.readString();
	}

	/**
	 * Appends each recipient's toString followed by a comma, so the result keeps a trailing comma.
	 * For example, two recipients whose toString values are A and B give "A,B,". An empty list
	 * gives an empty string. Each element must be a SingleRecipient or the cast throws.
	 */
	public String getToRecipientsString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object template : toRecipients) {
			SingleRecipient singleRecipient = ((SingleRecipient) template);
			stringBuilder.append(singleRecipient.toString());
			stringBuilder.append(',');
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins the cc recipients in the same way as getToRecipientsString.
	 */
	public String getCcRecipientsString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object template : ccRecipients) {
			SingleRecipient singleRecipient = ((SingleRecipient) template);
			stringBuilder.append(singleRecipient.toString());
			stringBuilder.append(',');
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins the bcc recipients in the same way as getToRecipientsString.
	 */
	public String getBccRecipientsString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object template : bccRecipients) {
			SingleRecipient singleRecipient = ((SingleRecipient) template);
			stringBuilder.append(singleRecipient.toString());
			stringBuilder.append(',');
		}
		return stringBuilder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout: subject, sender, the three recipient lists,
		// replyTo, the scalar fields, attachments, signature, both bundles, then correlationId.
		dest.writeString(subject);
		dest.writeString(sender);

		dest.writeList(toRecipients);

		dest.writeList(ccRecipients);

		dest.writeList(bccRecipients);

		dest.writeString(replyTo);

		dest.writeInt(priority);
		// Each boolean is packed as a single byte, 1 for true and 0 for false.
		dest.writeByte((byte) (flagged ? 1 : 0));
		dest.writeLong(timestamp);
		dest.writeString(messageId);
		dest.writeByte((byte) (encrypted ? 1 : 0));
		dest.writeByte((byte) (signed ? 1 : 0));
		dest.writeByte((byte) (draft ? 1 : 0));
		dest.writeString(references);
		dest.writeString(threadTopic);
		dest.writeByte((byte) (receiptRequested ? 1 : 0));
		dest.writeInt(retryCount);

		dest.writeList(attachments);

		dest.writeString(signature);
		dest.writeBundle(bodyExtras);
		dest.writeBundle(headerExtras);
		dest.writeString(correlationId);
	}
	/**
	 * Parcel readers locate this CREATOR field and rebuild covers through
	 * AndroidEnvelopeCoverCreator.
	 */
	public static final Parcelable.Creator CREATOR = new AndroidEnvelopeCoverCreator();
}
