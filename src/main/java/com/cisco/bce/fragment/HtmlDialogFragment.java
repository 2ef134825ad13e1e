/*
 * Builds a one-button dialog whose message is HTML. newInstance packs the ids, icon, message text
 * and a transition bundle into the arguments. onCreateDialog renders the message with
 * Html.fromHtml in the alert_dialog_cisco layout and makes its links clickable. The positive
 * button is the only button that can appear, and it is wired to an ActionClickListener with the
 * extras bundle.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.bce.R;

public class HtmlDialogFragment extends DialogFragment {

    public static HtmlDialogFragment newInstance(
            int title, int icon_resource, String message,
            int positiveButton, int negativeButton, Bundle transition_pack) {
        HtmlDialogFragment frag = new HtmlDialogFragment();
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

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
        final Button okDialogButton = layout.findViewById(R.id.button1);
        final Button backDialogButton = layout.findViewById(R.id.button3);
        final Button close_dialog_button = layout.findViewById(R.id.button2);
        // LinkMovementMethod lets taps on the anchor spans produced by Html.fromHtml open their
        // links. Without it the links render but do not respond.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(layout);
        // Tags in MessageStringPlain become styled spans; for example "<b>Note</b>" shows Note in
        // bold.
        messageTextView.setText(Html.fromHtml(getArguments().getString("MessageStringPlain")));
        Bundle extras;
        // Without a transition pack a new empty Bundle is passed, so the listener always gets a
        // non-null extras.
        if (getArguments().getBundle("TRANSITION_PACK") != null) {
            extras = getArguments().getBundle("TRANSITION_PACK");
        } else {
            extras = new Bundle();
        }
        // A zero positive label id hides this button too, leaving no buttons in the layout.
        if (getArguments().getInt("PositiveButtonStringId") != 0) {
            okDialogButton.setText(getArguments().getInt("PositiveButtonStringId"));
            okDialogButton.setOnClickListener(new ActionClickListener(this, extras));
        } else {
            okDialogButton.setVisibility(View.GONE);
        }
        // Both other buttons are always hidden here, whatever negative id was passed to
        // newInstance.
        close_dialog_button.setVisibility(View.GONE);
        backDialogButton.setVisibility(View.GONE);
        return builder.create();
    }
}
