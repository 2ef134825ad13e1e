/*
 * Opens the advanced settings screen for the account being edited, passing its id under the
 * "accountId" extra; the fragment's registry runs it when the advanced button is clicked.
 */
package com.cisco.bce.fragment;

import android.content.Intent;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.AdvancedSettingsScreen;

class AdvancedSettingsAction extends BaseTask {
    final EmailServerSettingsFragment fragment;

    AdvancedSettingsAction(EmailServerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent intent = new Intent(fragment.getActivity(), AdvancedSettingsScreen.class);
        intent.putExtra("accountId", fragment.accountId);
        fragment.startActivity(intent);
    }
}
