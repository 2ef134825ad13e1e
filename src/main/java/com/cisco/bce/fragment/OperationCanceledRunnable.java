/*
 * Posted by ProgressFragment 280000 ms after it resumes on a compose screen with no pending
 * response. It changes the progress bar and compose screen modes and shows the operation canceled
 * alert.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.ui.host.ModeHolder;

class OperationCanceledRunnable implements Runnable {
    final ProgressFragment fragment;

    OperationCanceledRunnable(ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final BaseBCEActivity activity = (BaseBCEActivity) fragment.getActivity();
        // Runs later from a Handler, so the fragment may be detached by then; each screen state is
        // checked for null because either may be absent.
        if (activity != null) {
            ModeHolder progressBar = activity.getScreenState(R.id.progressBar);
            ModeHolder compose = activity.getScreenState(R.id.composeScreen);
            if (progressBar != null) {
                progressBar.setMode(8);
            }
            if (compose != null) {
                compose.setMode(0);
            }
            AlertDialogFragment alrt = AlertDialogFragment.newInstance(0, R.string.msg_operation_canceled,
                    R.string.reply_ok, 0, null);
            ((BaseBCEActivity)fragment.getActivity()).replaceFragment(
                    0, alrt, ScreenId.ALERT_OPERATION_CANCELED.name());
        }
    }
}
