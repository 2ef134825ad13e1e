/*
 * Handles the forgot-password button of the login dialog: it writes the FORGOT_PASSWORD action
 * into the result bundle, hands the bundle to the host activity's fragment-result callback, and
 * then closes the dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class ForgotPasswordClickListener implements View.OnClickListener {

    final LoginDialogFragment dialogFragment;
    final Bundle resultBundle;

    ForgotPasswordClickListener(LoginDialogFragment dialogFragment, Bundle resultBundle)
    {
        this.dialogFragment = dialogFragment;
        this.resultBundle = resultBundle;
    }

    public void onClick(View view) {
        resultBundle.putString("FragmentAction",
                FragmentAction.FORGOT_PASSWORD.name());

        FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();
        componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);

        // A button inside a custom dialog view does not close the dialog by itself, so the
        // listener dismisses it after notifying the host.
        dialogFragment.dismiss();
    }
}
