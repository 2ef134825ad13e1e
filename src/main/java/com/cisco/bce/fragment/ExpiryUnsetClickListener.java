/*
 * Clears the expiry by reporting an OK action with ResponseMillis of 0 to the hosting activity
 * through FragmentResultCallback, using the bundle that carries ViewTag.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class ExpiryUnsetClickListener implements DialogInterface.OnClickListener {

    final ExpiryDateTimeDialogFragment owner;
    final Bundle arguments;

    ExpiryUnsetClickListener(final ExpiryDateTimeDialogFragment owner, final Bundle arguments) {
        this.owner = owner;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // an expiry of zero clears it
        arguments.putString("FragmentAction", FragmentAction.OK.name() );
        arguments.putLong("ResponseMillis", 0L );
        ((FragmentResultCallback) owner.getActivity()).onFragmentResult(owner , owner.getTag(), arguments);
    }
}
