/*
 * Pops the landing screen and then asks for the password of the account passed in the task
 * arguments, using a warning dialog keyed ALERT_EMAIL_ACCOUNT_SETTINGS with OK and Cancel buttons.
 * The same argument bundle is passed to the dialog.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ScreenId;

class AccountPasswordRequiredTask extends BaseTask {

    final SimpleLandingScreen screen;

    AccountPasswordRequiredTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        this.screen.onBackPressed();
        
        // The account must be stored under its class name as the key, and its label fills the
        // placeholder in the dialog message.
        Account account = (Account) this.getArguments().getParcelable(Account.class.getName());
        this.screen.showAlertDialog(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS,
                R.drawable.icon_warning, R.string.password_required_dialog_title,
                this.screen.getString(R.string.password_required_dialog_message, 
                        account.getLabel()), R.string.password_required_dialog_ok,
                R.string.password_required_dialog_cancel, this.getArguments());
        
        return null;
    }
}
