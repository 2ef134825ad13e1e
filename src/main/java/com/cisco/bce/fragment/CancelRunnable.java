/*
 * Runnable that ends loading on the login fragment and reports a CANCEL result to the host
 * activity, carrying the fragment's own arguments bundle and tag.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.utils.FragmentAction;

class CancelRunnable implements Runnable {
    final LoginFragment suggestionFragment;

    CancelRunnable(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        // Loading is turned off first, so it ends even when the fragment is detached and no result
        // is delivered.
        suggestionFragment.setLoading(false);
        Bundle openMarkCleared = suggestionFragment.getArguments();
        ExtrasBundle extras = new ExtrasBundle(openMarkCleared);
        extras.putString("FragmentAction", FragmentAction.CANCEL.name());

        Activity host = suggestionFragment.getActivity();
        // A detached fragment has no activity, so the result is dropped; the host must implement
        // FragmentResultCallback or the cast below fails.
        if (host != null) {
            ((FragmentResultCallback) host).onFragmentResult(suggestionFragment, suggestionFragment.getTag(), openMarkCleared);
        }
    }
}
