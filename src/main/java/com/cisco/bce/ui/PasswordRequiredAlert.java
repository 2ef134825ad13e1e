/*
 * Task that shows the password-required warning dialog for one account under
 * ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, naming the account by its label in the message.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ScreenId;

class PasswordRequiredAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    PasswordRequiredAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        // The Account is stored under its class name, and if it is missing the getLabel call
        // throws. The whole argument bundle, Account included, is then forwarded to showDialog.
        Account account = getArguments().getParcelable(Account.class.getName());
        screen.showDialog(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, 
                R.drawable.icon_warning, 
                R.string.password_required_dialog_title, 
                screen.getString(R.string.password_required_dialog_message , account.getLabel()),
                R.string.password_required_dialog_ok, R.string.password_required_dialog_cancel, getArguments());
        return null;
    }
}
