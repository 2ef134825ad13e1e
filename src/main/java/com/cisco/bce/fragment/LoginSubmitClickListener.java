/*
 * Checks and submits the login dialog's form. If the password is blank after trimming, the dialog
 * stays open, the stored password is cleared, the field gets an error icon and a toast appears.
 * Otherwise the owner name, the trimmed password and the remember flag go to the host activity
 * with the OK action, and the dialog closes.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.MyAutoCompleteText;

class LoginSubmitClickListener implements View.OnClickListener {

    final LoginDialogFragment dialogFragment;
    final Bundle resultBundle;
    final MyAutoCompleteText ownerField;


    LoginSubmitClickListener(LoginDialogFragment dialogFragment, Bundle resultBundle,
                             MyAutoCompleteText ownerField)
    {
        this.dialogFragment = dialogFragment;
        this.resultBundle = resultBundle;
        this.ownerField = ownerField;
    }

    public void onClick(View view) {
        // Whitespace-only input such as "   " trims to empty and counts as missing.
        if (TextUtils.isEmpty(dialogFragment.passwordField.getText()
                .toString().trim())) {
            dialogFragment.saveLastAccount();
            dialogFragment.passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
            Toast.makeText(dialogFragment.getActivity(), R.string.msg_validation_failed, Toast.LENGTH_SHORT).show();
        } else {
            resultBundle.putString("FragmentAction",
                    FragmentAction.OK.name());
            resultBundle.putString("ResponseName",
                    ownerField.getText().toString().trim());
            resultBundle.putString("ResponsePassword",
                    dialogFragment.passwordField.getText().toString().trim());
            resultBundle.putBoolean("ResponseRememberPassword",
                    dialogFragment.rememberCheckBox.isChecked());

            FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();

            // The callback is skipped when the fragment is already detached, but the dialog is
            // still closed below.
            if (componentActivity != null) {
                componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);
            }

            // Without remember checked, the stored password is removed after submitting.
            if (!dialogFragment.rememberCheckBox.isChecked()) {
                dialogFragment.saveLastAccount();
            }

            dialogFragment.dismiss();
        }
    }
}
