/*
 * Reports a cancelled diagnostic email dialog to the hosting activity by marking the shared result
 * bundle with a CANCEL action and passing it to the activity's FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class DiagnosticCancelClickListener implements DialogInterface.OnClickListener {

    final DiagnosticEmailDialogFragment owner;
    final Bundle arguments;

    DiagnosticCancelClickListener(final DiagnosticEmailDialogFragment owner, final Bundle arguments) {
        this.owner = owner;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No ResponseReason is written here, so the receiver gets none on cancel.
        arguments.putString("FragmentAction", FragmentAction.CANCEL.name());
        ((FragmentResultCallback) owner.getActivity()).onFragmentResult(owner, owner.getTag(), arguments);
    }

}
