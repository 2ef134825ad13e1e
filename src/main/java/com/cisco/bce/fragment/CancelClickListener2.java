/*
 * Cancel button handler for SentFolderDialogFragment: it reports CANCEL with the dialog's
 * transition bundle and then closes the dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
    final SentFolderDialogFragment fragment;
    final Bundle bundle;

    CancelClickListener2(SentFolderDialogFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View view) {
        fragment.sendCancel(bundle);

        // dismiss() does not trigger onCancel, so the cancel is reported only once.
        fragment.dismiss();
    }
}
