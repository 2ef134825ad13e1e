/*
 * Reports a cancel from the expiry date-time dialog to its host activity: on click it writes the
 * CANCEL action into the result bundle and passes it, with the fragment and its tag, to the
 * activity's fragment-result callback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ExpiryDateTimeDialogFragment fragment;
    final Bundle resultBundle;

    CancelClickListener(ExpiryDateTimeDialogFragment fragment, Bundle bundle)
    {
        this.fragment = fragment;
        this.resultBundle = bundle;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        resultBundle.putString("FragmentAction",
                FragmentAction.CANCEL.name());

        // The host activity must implement FragmentResultCallback, or this cast throws
        // ClassCastException.
        FragmentResultCallback componentActivity = (FragmentResultCallback) fragment.getActivity();
        componentActivity.onFragmentResult(fragment, fragment.getTag(), resultBundle);
    }

}
