/*
 * Caches the compose screen's views in the constructor (recipient, subject, body, attachment,
 * encryption and action views alike) and hands them out through getters, so a caller never repeats
 * the lookups. Views not cached here are reached through findView, which searches the root on each
 * call.
 */
package com.cisco.bce.fragment.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cisco.bce.R;
import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;

public class ComposeViewHolder {
    private BubblesMultiAutoCompleteTextView toField;
    private BubblesMultiAutoCompleteTextView ccField;
    private BubblesMultiAutoCompleteTextView bccField;
    private EditText subjectField;
    private EditText messageField;
    private LinearLayout ccWrapper;
    private LinearLayout bccWrapper;
    private LinearLayout attachmentsLayout;
    private Spinner encryptionSpinner;
    private View sendWrapper;
    private View discardWrapper;
    private ImageButton addToButton;
    private ImageButton addCcButton;
    private ImageButton addBccButton;
    private ImageButton addAttachButton;

    private View rootView;

    /**
     * All ids are looked up under rootView once. A missing id leaves the field null, and its
     * getter returns null.
     */
    public ComposeViewHolder(View rootView) {
        this.rootView = rootView;

        toField = rootView.findViewById(R.id.landing_to);
        ccField = rootView.findViewById(R.id.landing_cc);
        bccField = rootView.findViewById(R.id.landing_bcc);
        subjectField = rootView.findViewById(R.id.landing_subject);
        messageField = rootView.findViewById(R.id.landing_message_content);
        // Cc and bcc have wrapper layouts as well as the fields themselves, giving callers a
        // separate handle on each row's container.
        ccWrapper = rootView.findViewById(R.id.landing_cc_wrapper);
        bccWrapper = rootView.findViewById(R.id.landing_bcc_wrapper);
        attachmentsLayout = rootView.findViewById(R.id.landing_attachments);
        encryptionSpinner = rootView.findViewById(R.id.landing_spinnerEncryptionMail);
        sendWrapper = rootView.findViewById(R.id.sendWrapper);
        discardWrapper = rootView.findViewById(R.id.discardWrapper);
        // The add buttons for to, cc, bcc and attachments are ImageButtons. Click handling is set
        // by whoever uses this holder.
        addToButton = rootView.findViewById(R.id.landing_add_to);
        addCcButton = rootView.findViewById(R.id.landing_add_cc);
        addBccButton = rootView.findViewById(R.id.landing_add_bcc);
        addAttachButton = rootView.findViewById(R.id.landing_add_attach);
    }

    /**
     * Not cached: each call runs findViewById from the root again and returns null when the id is
     * absent. Hold on to the result if it is used often.
     */
    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * The recipient fields are typed as BubblesMultiAutoCompleteTextView, so callers get that
     * class's API rather than a plain EditText.
     */
    public BubblesMultiAutoCompleteTextView getToField() {
        return toField;
    }

    public BubblesMultiAutoCompleteTextView getCcField() {
        return ccField;
    }

    public BubblesMultiAutoCompleteTextView getBccField() {
        return bccField;
    }

    public EditText getSubjectField() {
        return subjectField;
    }

    public EditText getMessageField() {
        return messageField;
    }

    public LinearLayout getCcWrapper() {
        return ccWrapper;
    }

    public LinearLayout getBccWrapper() {
        return bccWrapper;
    }

    public LinearLayout getAttachmentsLayout() {
        return attachmentsLayout;
    }

    public Spinner getEncryptionSpinner() {
        return encryptionSpinner;
    }

    public View getSendWrapper() {
        return sendWrapper;
    }

    public View getDiscardWrapper() {
        return discardWrapper;
    }

    public ImageButton getAddToButton() {
        return addToButton;
    }

    public ImageButton getAddCcButton() {
        return addCcButton;
    }

    public ImageButton getAddBccButton() {
        return addBccButton;
    }

    public ImageButton getAddAttachButton() {
        return addAttachButton;
    }
}
