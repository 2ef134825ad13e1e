/*
 * Reports the date and time chosen in the pickers. It stores an OK action and the selected epoch
 * milliseconds in the bundle carrying ViewTag, then passes that bundle to the hosting activity's
 * FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class ExpiryUpdateClickListener implements DialogInterface.OnClickListener {

    final ExpiryDateTimeDialogFragment owner;
    final Bundle arguments;

    ExpiryUpdateClickListener(final ExpiryDateTimeDialogFragment owner, final Bundle arguments) {
        this.owner = owner;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        arguments.putString("FragmentAction", FragmentAction.OK.name() );
        // getSelectedMillis reads the pickers at click time, so the result matches what the user
        // last set.
        arguments.putLong("ResponseMillis", owner.getSelectedMillis());
        ((FragmentResultCallback) owner.getActivity()).onFragmentResult(owner , owner.getTag(), arguments);
    }
}
