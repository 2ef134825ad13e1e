/*
 * Shows an inline error on a recipient field that lists the addresses the compose fragment reports
 * for it, formatted through an HTML string template. The view is cast to both
 * BubblesMultiAutoCompleteTextView and EditText, so it must be the former.
 */
package com.cisco.bce.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cisco.bce.R;
import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;

class InvalidRecipientErrorRunnable implements Runnable {

    final ComposeFragment fragment;
    final View view;

    InvalidRecipientErrorRunnable(ComposeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {

        // Skips the work once the fragment is detached, because getString below needs an attached
        // fragment.
        if (fragment.getActivity() == null) {
            return;
        }

        final CharSequence invalidAddress = fragment.getAddressesAsText(fragment.getNonRemovableRecipients((BubblesMultiAutoCompleteTextView) view));
        // An empty address text leaves any error already on the field untouched.
        if (!TextUtils.isEmpty(invalidAddress)) {
            ((EditText) view).setError(Html.fromHtml(fragment.getString(R.string.template_invalid_recipient, invalidAddress.toString())));
        }
    }
}
