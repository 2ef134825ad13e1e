/*
 * Builds the dialog that locks an item described by a ManageInfo, changes the reason on an item
 * that is already locked, or unlocks it. newInstance packs the ManageInfo, title, lock-button
 * label and optional list position into the arguments, and onCreateDialog reads them back,
 * prefills the reason field and picks the buttons by the current lock state. All button listeners
 * share one result bundle that carries the position, and each reports to the host activity through
 * FragmentResultCallback. LockReasonWatcher enables or disables the buttons as the reason changes.
 */
package com.cisco.bce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.ManageInfo;

public class LockDialogFragment extends DialogFragment
{

    public static LockDialogFragment newInstance(ManageInfo manageInfo, String titleString, int positiveButtonLabelId, int clickedPosition) {
        LockDialogFragment f = new LockDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ManageInfo.class.getName(), manageInfo);
        args.putString("TitleStringPlain", titleString);
        args.putInt("LockButtonStringId", positiveButtonLabelId);
        // -1 means there is no position, so ViewTag is left out and the host later reads the
        // Bundle default of 0 from the result bundle.
        if (clickedPosition != -1)
        {
            args.putInt("ViewTag", clickedPosition);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ManageInfo manageInfo = (ManageInfo)getArguments()
                .getParcelable(ManageInfo.class.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lock_mail_layout,
                (ViewGroup) getView(), false);
        builder.setTitle(getArguments().getString("TitleStringPlain"));
        EditText lockReasonEditText = (EditText) view
                .findViewById(R.id.etxtLockReason);
        lockReasonEditText.setHint(R.string.hint_lock_reason);
        builder.setView(view);
        // Prefill with the existing lock reason
        lockReasonEditText.setText(manageInfo.getToken());
        // The cursor goes to the end of the prefilled reason, so typing adds to it.
        lockReasonEditText
                .setSelection(lockReasonEditText.getText().length());
        lockReasonEditText.addTextChangedListener(new LockReasonWatcher(this,lockReasonEditText));

        Bundle resultBundle = new Bundle();
        // Forward the view tag to the host
        resultBundle.putInt("ViewTag", getArguments().getInt("ViewTag"));
        // A locked item gets Update (neutral) and Unlock (positive) buttons; an unlocked one gets
        // only a Lock button, labelled with the caller's string id.
        if (manageInfo.isEnabled()) {
            builder.setNeutralButton(R.string.reply_update,new UpdateLockClickListener(this,manageInfo,lockReasonEditText,resultBundle));
            builder.setPositiveButton(R.string.reply_unlock,new UnlockClickListener(this,manageInfo,resultBundle));
        } else {
            builder.setPositiveButton(getArguments().getInt("LockButtonStringId"), new LockClickListener(this,manageInfo,lockReasonEditText,resultBundle));
        }
        builder.setNegativeButton(android.R.string.cancel, new LockCancelClickListener(this,resultBundle));
        Dialog dialog = builder.create();
        // Show the soft keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
}
