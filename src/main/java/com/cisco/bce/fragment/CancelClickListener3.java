/*
 * Handles clicks on the negative button of AlertDialogFragment. It tags the extras with
 * FragmentAction CANCEL and passes them, with the dialog and its tag, to the hosting activity,
 * which must implement FragmentResultCallback or the cast throws. It then dismisses the dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class CancelClickListener3 implements View.OnClickListener {

    final AlertDialogFragment dialog;
    final Bundle extras;

    CancelClickListener3(AlertDialogFragment dialog, Bundle extras) {
        this.dialog = dialog;
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        extras.putString("FragmentAction", FragmentAction.CANCEL.name());
        ((FragmentResultCallback) dialog.getActivity())
                .onFragmentResult(dialog, dialog.getTag(), extras);
        dialog.dismiss();
    }
}
