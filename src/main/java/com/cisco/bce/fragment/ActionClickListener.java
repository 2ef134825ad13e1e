/*
 * Reports an OK result for an HTML dialog. On click it tags the shared bundle with the OK action
 * and hands it to the hosting activity's FragmentResultCallback under the fragment's tag, so that
 * activity must implement the callback. It then dismisses the dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class ActionClickListener implements View.OnClickListener {

    final HtmlDialogFragment fragment;
    final Bundle bundle;

    ActionClickListener(HtmlDialogFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View v) {
        bundle.putString("FragmentAction", FragmentAction.OK.name());
        ((FragmentResultCallback) fragment.getActivity()).onFragmentResult(fragment, fragment.getTag(), bundle);
        fragment.dismiss();
    }
}
