/*
 * Confirms the expiry date-time dialog: it stores the OK action and the fragment's selected time
 * as ResponseMillis in the result bundle, then passes the bundle, with the fragment and its tag,
 * to the host activity's FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class OkClickListener implements DialogInterface.OnClickListener {

    final ExpiryDateTimeDialogFragment fragment;
    final Bundle resultBundle;

    OkClickListener(ExpiryDateTimeDialogFragment fragment, Bundle bundle)
    {
        this.fragment = fragment;
        this.resultBundle = bundle;
    }

    public void onClick(DialogInterface dialog, int id) {

        resultBundle.putString("FragmentAction",
                FragmentAction.OK.name());
        resultBundle.putLong("ResponseMillis", this.fragment.getSelectedMillis());

        // The host activity must implement FragmentResultCallback, or this cast throws
        // ClassCastException.
        FragmentResultCallback componentActivity = (FragmentResultCallback) this.fragment.getActivity();
        componentActivity.onFragmentResult(this.fragment, this.fragment.getTag(), resultBundle);
    }
}
