/*
 * Asks the user to confirm a delete through a warning dialog keyed ALERT_DELETE_WITH_SYNC. The
 * message says the result cannot be restored, the dialog offers OK and Cancel, and the task
 * arguments are passed to it unchanged.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class DeleteWithSyncConfirmTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    DeleteWithSyncConfirmTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.showAlertDialog(ScreenId.ALERT_DELETE_WITH_SYNC, R.drawable.icon_warning,
                R.string.title_delete_message, this.login.getString(R.string.msg_not_possible_to_restore),
                R.string.reply_ok, R.string.reply_cancel, this.getArguments());
    }

}
