/*
 * Checks the lock reason as the user types. After each edit, the literal text null in any letter
 * case disables the lock dialog's neutral and positive buttons and shows an error on the field,
 * while any other text enables both again.
 */
package com.cisco.bce.fragment;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cisco.bce.R;

class LockReasonWatcher implements TextWatcher {

    final LockDialogFragment dialogFragment;
    final EditText reasonField;

    LockReasonWatcher(LockDialogFragment dialogFragment, EditText reasonField)
    {
        this.dialogFragment = dialogFragment;
        this.reasonField = reasonField;
    }

    /**
     * Only the final text matters, so the before and during hooks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A reason of 'null' is rejected: the update and lock buttons stay disabled while it is entered

        String reason = editable.toString();
        // The whole untrimmed text is compared, so "NULL" is rejected but " null" with a leading
        // space is accepted.
        if (reason.equalsIgnoreCase("null")) {
            reasonField.setError(dialogFragment.getString(R.string.msg_incorrect_lock_reason));
            ((AlertDialog) dialogFragment.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            ((AlertDialog) dialogFragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            ((AlertDialog) dialogFragment.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
            ((AlertDialog) dialogFragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
