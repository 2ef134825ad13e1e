/*
 * Builds a modal alert from an arguments Bundle. Each static factory stores title, message, icon
 * and button string resource ids, plus a transition bundle from the caller, under fixed keys.
 * onCreateDialog later reads those keys back to fill the alert_dialog_cisco layout. A zero id, or
 * a key a factory never wrote, makes the code fall back to plain text or hide that element. Button
 * clicks go to OkClickListener3 or CancelClickListener3, which report to the hosting activity with
 * the extras bundle and then dismiss the dialog.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.bce.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * The message is a string resource id. No icon key is stored, so onCreateDialog reads
     * IconResId as 0 and shows no icon. Passing 0 for either button id hides that button.
     */
    public static AlertDialogFragment newInstance(int title, int message,
                                                  int positiveButton, int negativeButton, Bundle transition_pack) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TitleStringId", title);
        args.putInt("MessageStringId", message);
        args.putInt("PositiveButtonStringId", positiveButton);
        args.putInt("NegativeButtonStringId", negativeButton);
        args.putBundle("TRANSITION_PACK", transition_pack);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The message is stored as text under MessageStringPlain. MessageStringId is never written, so
     * it reads back as 0 and the plain text is shown.
     */
    public static AlertDialogFragment newInstanceWithIcon(
            int title, int icon_resource, String message,
            int positiveButton, int negativeButton, Bundle transition_pack) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TitleStringId", title);
        args.putInt("IconResId", icon_resource);
        args.putCharSequence("MessageStringPlain", message);

        args.putInt("PositiveButtonStringId", positiveButton);
        args.putInt("NegativeButtonStringId", negativeButton);
        args.putBundle("TRANSITION_PACK", transition_pack);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Uses the same keys as newInstanceWithIcon minus IconResId, so no icon is shown.
     */
    public static AlertDialogFragment newInstanceWithPlainMessage(int title,
                                                                  CharSequence message, int positiveButton, int negativeButton,
                                                                  Bundle transition_pack) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TitleStringId", title);
        args.putCharSequence("MessageStringPlain", message);

        args.putInt("PositiveButtonStringId", positiveButton);
        args.putInt("NegativeButtonStringId", negativeButton);
        args.putBundle("TRANSITION_PACK", transition_pack);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stores the title only as text. No TitleStringId key is written, so onCreateDialog gets 0 for
     * it and takes the TitleStringStringPlain branch.
     */
    public static AlertDialogFragment newInstanceWithPlainTitleAndMessage(CharSequence title,
                                                                          int titleStringId, CharSequence message,
                                                                          int positiveButton, int negativeButton, Bundle transition_pack) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("TitleStringStringPlain", title);
        args.putCharSequence("MessageStringPlain", message);

        args.putInt("PositiveButtonStringId", positiveButton);
        args.putInt("NegativeButtonStringId", negativeButton);
        args.putBundle("TRANSITION_PACK", transition_pack);
        frag.setArguments(args);
        return frag;
    }



    /**
     * The layout is inflated with a null parent because the dialog has no parent view yet. The
     * annotation silences the lint warning about that.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A resource id wins over plain text: any nonzero TitleStringId is used, and otherwise the
        // CharSequence under TitleStringStringPlain is used.
        int title = getArguments().getInt("TitleStringId");
        if(title != 0){
            builder.setTitle(title);
        } else {
            builder.setTitle(getArguments().getCharSequence("TitleStringStringPlain"));
        }

        int iconResId = getArguments().getInt("IconResId");
        if(iconResId != 0) {
            builder.setIcon(iconResId);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.alert_dialog_cisco, null);
        final TextView messageTextView = layout.findViewById(R.id.message);
        // button1 carries the positive action and button2 the negative one. button3 is always
        // hidden further down.
        final Button okDialogButton = layout.findViewById(R.id.button1);
        final Button backDialogButton = layout.findViewById(R.id.button3);
        final Button close_dialog_button = layout.findViewById(R.id.button2);
        builder.setView(layout);

        // Follows the same precedence as the title: a nonzero MessageStringId wins over
        // MessageStringPlain.
        if (getArguments().getInt("MessageStringId") != 0) {
            messageTextView.setText(getArguments().getInt("MessageStringId"));
        } else {
            messageTextView.setText(getArguments().getCharSequence("MessageStringPlain"));
        }
        Bundle extras = null;
        // A new empty Bundle is used when no pack was given, so the listeners can write
        // FragmentAction into extras without a null check.
        if (getArguments().getBundle("TRANSITION_PACK") != null) {
            extras = getArguments().getBundle("TRANSITION_PACK");
        } else {
            extras = new Bundle();
        }
        // A zero label id removes the button with GONE rather than leaving an empty button. The
        // same extras instance goes to both listeners.
        if (getArguments().getInt("PositiveButtonStringId") != 0) {
            okDialogButton.setText(getArguments().getInt("PositiveButtonStringId"));
            okDialogButton.setOnClickListener(new OkClickListener3(this, extras));
        } else {
            okDialogButton.setVisibility(View.GONE);
        }
        if (getArguments().getInt("NegativeButtonStringId") != 0) {
            close_dialog_button.setText(getArguments().getInt("NegativeButtonStringId"));
            close_dialog_button.setOnClickListener(new CancelClickListener3(this, extras));
        } else {
            close_dialog_button.setVisibility(View.GONE);
        }
        // This dialog offers at most two actions, so the third button is always hidden.
        backDialogButton.setVisibility(View.GONE);
        return builder.create();
    }
}
