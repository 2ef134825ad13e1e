/*
 * Reports confirmation of the diagnostic email dialog. It stores an OK action and the text typed
 * into the reason field in the shared result bundle, then passes that bundle to the hosting
 * activity's FragmentResultCallback.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class DiagnosticSendClickListener implements DialogInterface.OnClickListener {

    final DiagnosticEmailDialogFragment owner;
    final Bundle arguments;
    final EditText responseText;

    DiagnosticSendClickListener(final DiagnosticEmailDialogFragment owner, final Bundle arguments, final EditText responseText) {
        this.owner = owner;
        this.arguments = arguments;
        this.responseText = responseText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        arguments.putString("FragmentAction", FragmentAction.OK.name());
        // The text is read at click time, so it is whatever the field holds when the button is
        // pressed.
        arguments.putString("ResponseReason", responseText.getText().toString());
        ((FragmentResultCallback) owner.getActivity()).onFragmentResult(owner, owner.getTag(), arguments);
    }
}
