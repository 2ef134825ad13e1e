/*
 * Pops the landing screen, then offers sent-folder setup in a dialog titled with the
 * cannot-get-mail text and carrying the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class SentFolderSetupTask extends BaseTask {

    final SimpleLandingScreen screen;

    SentFolderSetupTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        // Back navigation comes before the dialog here, while the alert tasks such as
        // ServerUnavailableAlertTask show their dialog first and then pop.
        this.screen.onBackPressed();

        this.screen.showDialogSafe(ScreenId.ALERT_SENT_FOLDER_SETUP, R.string.cannot_get_mail,
                R.string.sent_folder_setup_dialog_message, R.string.folder_setup_dialog_ok,
                R.string.folder_setup_dialog_cancel, this.getArguments());
        
        return null;
    }
}
