/*
 * Handles clicks on the positive button of AlertDialogFragment. It tags the extras with
 * FragmentAction OK and passes them, with the dialog and its tag, to the hosting activity, which
 * must implement FragmentResultCallback. It then dismisses the dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class OkClickListener3 implements View.OnClickListener {

    final AlertDialogFragment dialog;
    final Bundle extras;

    OkClickListener3(AlertDialogFragment dialog, Bundle extras) {
        this.dialog = dialog;
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        extras.putString("FragmentAction", FragmentAction.OK.name());
        ((FragmentResultCallback) dialog.getActivity())
                .onFragmentResult(dialog, dialog.getTag(), extras);
        dialog.dismiss();
    }
}
