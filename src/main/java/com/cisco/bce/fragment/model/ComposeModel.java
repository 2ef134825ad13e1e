/*
 * Read-only view over a compose request. loadFromBundle pulls the request, envelope cover and
 * content, the database message and the account out of an arguments bundle, and each getter
 * answers from one of them. Most getters read the cover, which the constructor loads before any
 * getter can be called. The message-based ids fall back to 0 when no message was supplied.
 */
package com.cisco.bce.fragment.model;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SecureMailBody;
import com.cisco.bce.model.SingleRecipient;

import java.util.ArrayList;
import java.util.List;

public class ComposeModel {
    private Request request;
    private AndroidEnvelopeCover cover;
    private AndroidEnvelopeContent content;
    private com.cisco.bce.dbObject.Message message;
    private Account account;

    public ComposeModel(Bundle arguments) {
        loadFromBundle(arguments);
    }

    public String getDisplayText() {
        return cover.getSender();
    }

    /**
     * Can be called again to replace every field from a new bundle. message and account become
     * null when their keys are absent, since getParcelable returns null for a missing key.
     */
    public void loadFromBundle(Bundle arguments) {
        request = Request.fromBundle(arguments);
        cover = AndroidEnvelopeCover.fromBundle(arguments);
        content = AndroidEnvelopeContent.fromBundle(arguments);

        message = arguments.getParcelable(com.cisco.bce.dbObject.Message.class.getName());
        account = arguments.getParcelable(Account.class.getName());
    }

    /**
     * Returns the addresses of one list only, chosen by priority: To if it is non-empty, else Cc,
     * else Bcc. For example, no To and two Cc recipients give the two Cc strings, and all three
     * empty give an empty array.
     */
    public String[] getRecipientAddresses() {
        List<SingleRecipient> destination;
        if (cover.getToRecipients().size() > 0) {
            destination = cover.getToRecipients();
        }
        else if (cover.getCcRecipients().size() > 0) {
            destination = cover.getCcRecipients();
        }
        else {
            destination = cover.getBccRecipients();
        }

        String[] addresses = new String[destination.size()];
        for (int i = 0; i < destination.size(); i++) {
            addresses[i] = destination.get(i).toString();
        }
        return addresses;
    }

    /**
     * Adds up the sizes of the To, Cc and Bcc lists. For example, 2 To, 0 Cc and 1 Bcc give 3.
     */
    public int getRecipientCount() {
        int count = 0;

        if (cover.getToRecipients().size() > 0) {
            count += cover.getToRecipients().size();
        }
        if (cover.getCcRecipients().size() > 0) {
            count += cover.getCcRecipients().size();
        }
        if (cover.getBccRecipients().size() > 0) {
            count += cover.getBccRecipients().size();
        }
        return count;
    }

    public boolean hasTo() {
        return cover.getToRecipients().size() > 0;
    }

    public boolean hasCc() {
        return cover.getCcRecipients().size() > 0;
    }

    public boolean hasBcc() {
        return cover.getBccRecipients().size() > 0;
    }

    public String getSubject() {
        return cover.getSubject();
    }

    /**
     * The id returned here is the cover's timestamp.
     */
    public long getEnvelopeId() {
        return cover.getTimestamp();
    }

    /**
     * Emptiness is judged from the cover's references string compared with "", not from the
     * content body.
     */
    public boolean isBodyEmpty() {
        return cover.getReferences().equals("");
    }

    public boolean isEncrypted() {
        return cover.isEncrypted();
    }

    public boolean isSigned() {
        return cover.isSigned();
    }

    public boolean isNotarized() {
        return cover.isDraft();
    }

    public boolean isDraft() {
        return cover.isFlagged();
    }

    public SecureMailBody getBody() {
        return content.getBody();
    }

    public ArrayList getAttachments() {
        return content.getAttachments();
    }

    public boolean isPinned() {
        return cover.isReceiptRequested();
    }

    public String getToText() {
        return cover.getToRecipientsString();
    }

    public String getCcText() {
        return cover.getCcRecipientsString();
    }

    public String getBccText() {
        return cover.getBccRecipientsString();
    }

    public Folder getFolder() {
        return request.getFolder();
    }

    public long getMessageId() {
        // Returns 0 when the bundle carried no message.
        return message != null ? message.getId() : 0;
    }

    public long getMessageUid() {
        // The uid is taken from the message's last sync time, or 0 when there is no message.
        return message != null ? message.getLastSyncTime() : 0;
    }

    public Account getAccount() {
        return account;
    }
}
