/*
 * Dialog that asks the user to pick which IMAP folder to use as the Sent folder when mail cannot
 * be sent. The caller's transition bundle is kept in the arguments, and onCreateDialog loads its
 * IMAP_FOLDERS list into a list view. It wires three listeners that share this fragment's
 * selectedFolder field. Tapping a folder sets it, OK checks and saves it, and Cancel, like back or
 * an outside tap, reports CANCEL to the host through FragmentResultCallback with the same bundle.
 */
package com.cisco.bce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.adapter.FolderListAdapter;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

public class SentFolderDialogFragment extends DialogFragment {
    /**
     * Empty means nothing is picked yet; FolderClickListener sets it and OkClickListener2 reads
     * it. It is not saved with instance state, so a recreated dialog starts empty.
     */
    String selectedFolder = "";

    public static SentFolderDialogFragment newInstance(Bundle transitionPack) {
        SentFolderDialogFragment newFragment = new SentFolderDialogFragment();
        Bundle args = new Bundle();
        // Nested under one key so the whole pack is kept as the fragment arguments and handed back
        // in the result.
        args.putBundle("TRANSITION_PACK", transitionPack);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * The host activity must implement FragmentResultCallback; the action is added to the caller's
     * bundle itself.
     */
    final void sendCancel(Bundle bundle) {
        bundle.putString("FragmentAction", FragmentAction.CANCEL.name());
        ((FragmentResultCallback) getActivity()).onFragmentResult(this, getTag(), bundle);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached on a back press or outside tap; falls back to an empty bundle when no transition
        // pack was given.
        sendCancel(getArguments().getBundle("TRANSITION_PACK") != null ?
                getArguments().getBundle("TRANSITION_PACK") : new Bundle());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.cannot_send_mail);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.pick_sent_folder_dialog, null);
        // OK and Cancel are views in the custom layout, not builder buttons, so their listeners
        // dismiss the dialog themselves.
        final Button button_ok = (Button) dialogView.findViewById(R.id.button_ok);
        final Button button_cancel = (Button) dialogView.findViewById(R.id.button_cancel);
        final ListView listView = (ListView) dialogView.findViewById(R.id.folders);

        builder.setView(dialogView);

        final Bundle bundle = getArguments().getBundle("TRANSITION_PACK") != null ?
                getArguments().getBundle("TRANSITION_PACK") : new Bundle();
        // The same array backs the adapter and FolderClickListener, so a list position maps
        // directly to a folder name.
        final String[] folders = bundle.getStringArray("IMAP_FOLDERS");

        final FolderListAdapter dataAdapter = new FolderListAdapter(getActivity(), folders);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new FolderClickListener(this, folders, dataAdapter));
        button_ok.setOnClickListener(new OkClickListener2(this, bundle));
        button_cancel.setOnClickListener(new CancelClickListener2(this, bundle));

        return builder.create();
    }
}
