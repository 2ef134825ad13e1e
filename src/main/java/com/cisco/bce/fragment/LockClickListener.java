/*
 * Applies a new lock from the lock dialog's positive button: it marks the ManageInfo as enabled
 * with the trimmed reason as its token, then reports OK, isLock=true, the reason and the updated
 * ManageInfo to the host activity through FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.utils.FragmentAction;

class LockClickListener implements DialogInterface.OnClickListener {

    final LockDialogFragment dialogFragment;
    final ManageInfo manageInfo;
    final EditText reasonField;
    final Bundle resultBundle;

    LockClickListener(LockDialogFragment dialogFragment, ManageInfo manageInfo,
                        EditText reasonField, Bundle resultBundle)
    {
        this.dialogFragment = dialogFragment;
        this.manageInfo = manageInfo;
        this.reasonField = reasonField;
        this.resultBundle = resultBundle;
    }

    //Lock
    public void onClick(DialogInterface dialog, int id) {

        // The ManageInfo is changed in place before it goes into the bundle, so the host receives
        // the object with the new lock state.
        manageInfo.setEnabled(true);
        manageInfo.setToken(reasonField.getText()
                .toString().trim());

        resultBundle.putString("FragmentAction",
                FragmentAction.OK.name());
        resultBundle.putBoolean("isLock", true);
        // This is the same trimmed text as the token, e.g. "  spam " is stored and reported as
        // "spam".
        resultBundle.putString("ResponseReason",
                reasonField.getText().toString().trim());
        resultBundle.putParcelable(ManageInfo.class.getName(), manageInfo);

        FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();
        componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);
    }
}
