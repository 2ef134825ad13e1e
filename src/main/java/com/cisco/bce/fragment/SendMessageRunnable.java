/*
 * Captures an account, attachments, extra text and id, and the encrypted and secure flags at
 * construction. On run it reads the compose fields, builds an authentication bundle, and passes
 * that bundle and both flags to the fragment's validateAndSend.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.dbObject.Account;

import android.os.Bundle;

import java.util.ArrayList;

class SendMessageRunnable implements Runnable {

    final ComposeFragment fragment;
    final Account account;
    final ArrayList attachments;
    final String extraText;
    final String extraId;
    final boolean encrypted;
    final boolean secure;

    SendMessageRunnable(ComposeFragment fragment, Account account, ArrayList attachments, String extraText, String extraId, boolean encrypted, boolean secure) {
        this.fragment = fragment;
        this.account = account;
        this.attachments = attachments;
        this.extraText = extraText;
        this.extraId = extraId;
        this.encrypted = encrypted;
        this.secure = secure;
    }

    @Override
    public void run() {
        // The subject is trimmed and its line breaks turned into spaces, so " Hi\nall " becomes
        // "Hi all", while the body is only trimmed. The account label is passed both third and
        // eleventh. The client type reads the package manager through getActivity, so the fragment
        // must be attached when this runs.
        Bundle bundle = AuthenticateAsyncRequest.buildAuthenticateBundle(
                fragment.views.getSubjectField().getText().toString().trim().replace("\n", " "),
                fragment.views.getMessageField().getText().toString().trim(),
                account.getLabel(),
                fragment.getNonRemovableRecipients(fragment.views.getToField()),
                fragment.getNonRemovableRecipients(fragment.views.getCcField()),
                fragment.getNonRemovableRecipients(fragment.views.getBccField()),
                attachments,
                CommonMethods.getClientType(
                        fragment.getActivity().getPackageManager(),
                        fragment.getActivity().getPackageName()
                ),
                account.getId(),
                account.getConfigPath(),
                account.getLabel(),
                account.getUserName(),
                extraText,
                extraId);
        fragment.validateAndSend(bundle, encrypted, secure);
    }
}
