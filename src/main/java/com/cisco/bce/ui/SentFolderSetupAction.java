/*
 * Restores the message list, then asks about sent folder setup. A progress fragment in the right
 * pane is removed along with the right screen, a message list transition from the arguments is
 * applied, and a folder setup dialog is shown with the sent folder texts and the same arguments.
 */
package com.cisco.bce.ui;

import android.app.Fragment;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ProgressFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.transitions.LandingScreenFacadeMessageListTransition;

class SentFolderSetupAction extends BaseTask {
    SentFolderSetupAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() {
        Fragment f = landingScreen.getFragmentManager()
                .findFragmentById(R.id.rightScreen);
        // Only a ProgressFragment is removed; any other right pane fragment is left in place.
        if (f instanceof ProgressFragment) {
            landingScreen.getFragmentManager().beginTransaction().remove(f).commit();
            landingScreen.removeRightScreen();
        }

        LandingScreenFacadeMessageListTransition trans =
                LandingScreenFacadeMessageListTransition.fromBundle(getArguments());
        landingScreen.applyTransition(trans);

        // Shown after the transition, and under ALERT_SENT_FOLDER_SETUP, which sets it apart from
        // the trash folder dialog.
        landingScreen.showFolderSetupDialog(ScreenId.ALERT_SENT_FOLDER_SETUP,
                R.string.cannot_delete_message,
                R.string.sent_folder_setup_dialog_message,
                R.string.folder_setup_dialog_ok, R.string.folder_setup_dialog_cancel,
                getArguments());

        return null;
    }

    final SimpleLandingScreen landingScreen;
}
