/*
 * Builds a dialog with a text field for the reason to send diagnostics, plus positive and negative
 * buttons whose labels come from the resource ids given to newInstance. A caller-supplied bundle
 * is carried through as the result bundle. Both button listeners write into that same bundle
 * instance and hand it to the hosting activity.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cisco.bce.R;

public class DiagnosticEmailDialogFragment  extends DialogFragment {

    public static DiagnosticEmailDialogFragment newInstance(int positiveBtnId, int negativeBtnId, Bundle transitionPack) {
        DiagnosticEmailDialogFragment fragment = new DiagnosticEmailDialogFragment();
        Bundle args = new Bundle();
        args.putInt("PositiveBtn", positiveBtnId);
        args.putInt("NegativeBtn", negativeBtnId);
        args.putBundle("TransitionPack", transitionPack);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.diagnostic_email_popup, null);
        final EditText responseText = (EditText) view.findViewById(R.id.etxtDiagnosticContent); //Reason for send

        builder.setView(view);
        Bundle transitionPack = getArguments().getBundle("TransitionPack");
        // Without a transition bundle an empty one is used, so the listeners always have a bundle
        // to write into.
        if (transitionPack == null) {
            transitionPack = new Bundle();
        }

        builder.setPositiveButton(getArguments().getInt("PositiveBtn"), new DiagnosticSendClickListener( this, transitionPack , responseText ) );

        builder.setNegativeButton(getArguments().getInt("NegativeBtn"), new DiagnosticCancelClickListener( this , transitionPack));
        final AlertDialog alertDialog = builder.create();
        // Asks for the soft keyboard to be shown when the dialog opens, so the reason field can be
        // typed into at once.
        alertDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return alertDialog;
    }
}
