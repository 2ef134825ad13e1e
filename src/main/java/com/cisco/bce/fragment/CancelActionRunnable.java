/*
 * Reports cancellation of a ProgressFragment to its host activity. It writes a CANCEL
 * FragmentAction into the fragment's arguments through ExtrasBundle and delivers that bundle as
 * the fragment's result under its tag.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.utils.FragmentAction;

class CancelActionRunnable implements Runnable {
    final ProgressFragment fragment;

    CancelActionRunnable(ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bundle bundle = fragment.getArguments();
        new ExtrasBundle(bundle).putString("FragmentAction", FragmentAction.CANCEL.name());
        // A detached fragment has no activity, so the result is dropped; an attached host must
        // implement FragmentResultCallback.
        if (fragment.getActivity() != null) {
            ((FragmentResultCallback)fragment.getActivity()).onFragmentResult(fragment, fragment.getTag(), bundle);
        }
    }
}
