/*
 * Changes the reason on an already locked item from the lock dialog's neutral button: it keeps the
 * ManageInfo enabled, replaces the token with the trimmed reason, and reports OK, isLock=true, the
 * reason and the ManageInfo to the host activity.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.utils.FragmentAction;

class UpdateLockClickListener implements DialogInterface.OnClickListener {

    final LockDialogFragment dialogFragment;
    final ManageInfo manageInfo;
    final EditText reasonField;
    final Bundle resultBundle;

    UpdateLockClickListener(LockDialogFragment dialogFragment, ManageInfo manageInfo,
                        EditText reasonField, Bundle resultBundle)
    {
        this.dialogFragment = dialogFragment;
        this.manageInfo = manageInfo;
        this.reasonField = reasonField;
        this.resultBundle = resultBundle;
    }

    //Update lock
    public void onClick(DialogInterface dialog, int id) {

        // For the same reason text this writes the same keys and values as LockClickListener; only
        // the button that triggers it differs.
        manageInfo.setEnabled(true);
        manageInfo.setToken(reasonField.getText()
                .toString().trim());
        resultBundle.putString("FragmentAction",
                FragmentAction.OK.name());
        resultBundle.putBoolean("isLock", true);
        // Trimmed like the token, e.g. " late " becomes "late".
        resultBundle.putString("ResponseReason",
                reasonField.getText().toString().trim());

        resultBundle.putParcelable(ManageInfo.class.getName(), manageInfo);
        FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();
        componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);
    }
}
