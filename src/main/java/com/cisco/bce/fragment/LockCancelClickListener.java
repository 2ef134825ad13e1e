/*
 * Reports a cancel from the lock dialog: it writes the CANCEL action into the bundle that the lock
 * dialog shares among its button listeners, and passes it with the fragment and its tag to the
 * host activity's FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class LockCancelClickListener implements DialogInterface.OnClickListener {

    final LockDialogFragment dialogFragment;
    final Bundle resultBundle;

    LockCancelClickListener(LockDialogFragment dialogFragment, Bundle resultBundle)
    {
        this.dialogFragment = dialogFragment;
        this.resultBundle = resultBundle;
    }

    public void onClick(DialogInterface dialog, int id) {

        resultBundle.putString("FragmentAction",
                FragmentAction.CANCEL.name());
        // There is no dismiss call here because the AlertDialog closes itself after a button
        // click.
        FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();
        componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);
    }

}
