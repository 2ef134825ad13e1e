/*
 * OK button handler for SentFolderDialogFragment: it checks that a folder was chosen, saves it as
 * the account's mapped Sent folder, then reports OK with the transition bundle and closes the
 * dialog.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.Request;
import com.cisco.bce.utils.FragmentAction;

class OkClickListener2 implements View.OnClickListener {
    final SentFolderDialogFragment fragment;
    final Bundle bundle;

    OkClickListener2(SentFolderDialogFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void onClick(final View view) {
        // selectedFolder starts as an empty string, so this alert shows until a list item is
        // tapped; the dialog stays open for another try.
        if (fragment.selectedFolder.isEmpty()) {
            ((BaseBCEActivity) fragment.getActivity()).showAlertDialog(ScreenId.VALIDATION_FAILED, R.drawable.icon_warning, 0,
                    fragment.getString(R.string.choose_folder), R.string.reply_ok, 0, new Bundle());
            return;
        }

        // The account key is the sort key of the Request stored in the bundle under its class
        // name, so the bundle must carry one.
        MailAccountUtils.setMappedFolderName(Long.valueOf(((Request) bundle.getParcelable(Request.class.getName())).getSortKey()),
                Folder.SENT, fragment.selectedFolder);

        // Written into the same bundle that is then delivered, so the host reads the action from
        // the result.
        bundle.putString("FragmentAction", FragmentAction.OK.name());

        ((FragmentResultCallback) fragment.getActivity()).onFragmentResult(fragment, fragment.getTag(), bundle);
        fragment.dismiss();
    }
}
