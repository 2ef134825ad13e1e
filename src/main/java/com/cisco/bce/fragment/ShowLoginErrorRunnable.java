/*
 * Shows the validation error for a failed incoming login; the fragment posts it to the main looper
 * when the inbound check ends in an authentication failure.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.R;
import com.cisco.bce.emailclient.util.MailAccountUtils;

class ShowLoginErrorRunnable implements Runnable {
    final EmailServerSettingsFragment fragment;

    ShowLoginErrorRunnable(EmailServerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MailAccountUtils.showValidationError(fragment.getActivity(), R.string.cannot_login,
                R.string.incorrect_incoming_email_address_or_password);
    }
}
