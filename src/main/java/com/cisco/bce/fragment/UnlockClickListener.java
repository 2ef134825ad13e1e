/*
 * Unlocks a locked item from the lock dialog's positive button: it clears the ManageInfo's enabled
 * flag and token, then reports OK, isLock=false, an empty reason and the updated ManageInfo to the
 * host activity.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.utils.FragmentAction;

class UnlockClickListener implements DialogInterface.OnClickListener {

    final LockDialogFragment dialogFragment;
    final ManageInfo manageInfo;
    final Bundle resultBundle;

    UnlockClickListener(LockDialogFragment dialogFragment, ManageInfo manageInfo, Bundle resultBundle)
    {
        this.dialogFragment = dialogFragment;
        this.manageInfo = manageInfo;
        this.resultBundle = resultBundle;
    }

    // Unlock
    public void onClick(DialogInterface dialog, int id) {

        // The object is updated in place, so the ManageInfo put in the bundle below already shows
        // the unlocked state.
        manageInfo.setEnabled(false);
        manageInfo.setToken("");

        resultBundle.putString("FragmentAction",
                FragmentAction.OK.name());
        resultBundle.putBoolean("isLock", false);
        resultBundle.putString("ResponseReason","");
        resultBundle.putParcelable(ManageInfo.class.getName(), manageInfo);

        FragmentResultCallback componentActivity = (FragmentResultCallback) dialogFragment.getActivity();
        componentActivity.onFragmentResult(dialogFragment, dialogFragment.getTag(), resultBundle);
    }

}
