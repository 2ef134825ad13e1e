/*
 * Task that shows a confirm dialog under ScreenId.ALERT_SENT_FOLDER_SETUP. It uses the
 * cannot-get-mail title, the sent-folder-setup message and the folder-setup OK and Cancel labels,
 * forwards the task's arguments, and returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class SentFolderSetupAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    SentFolderSetupAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        screen.showConfirmDialog(ScreenId.ALERT_SENT_FOLDER_SETUP, 
                R.string.cannot_get_mail, 
                R.string.sent_folder_setup_dialog_message,
                R.string.folder_setup_dialog_ok, 
                R.string.folder_setup_dialog_cancel, getArguments());
        return null;
    }
}
