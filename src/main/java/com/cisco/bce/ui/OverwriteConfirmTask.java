/*
 * Asks the user to confirm an overwrite through a warning dialog keyed ALERT_OVERWRITE with OK and
 * Cancel buttons, and passes the task arguments to the dialog unchanged.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class OverwriteConfirmTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    OverwriteConfirmTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.showAlertDialog(ScreenId.ALERT_OVERWRITE, R.drawable.icon_warning,
                R.string.title_overwrite, this.login.getString(R.string.prompt_overwrite),
                R.string.reply_ok, R.string.reply_cancel, this.getArguments());
    }

}
