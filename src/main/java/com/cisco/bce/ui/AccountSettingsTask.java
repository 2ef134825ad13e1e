/*
 * Looks up the account whose id arrives in the task arguments and asks for its password in the
 * no-back variant of the account settings dialog. It then rebuilds the login screen's value
 * object.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ScreenId;

class AccountSettingsTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    AccountSettingsTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public Object compute() {
    	
    	Bundle args = this.getArguments();
    	// Reads the id stored under the key accountId, and the dialog label below is taken from
    	// whatever findById returns.
    	Account account = DatabaseManager.getDatabase().getAccountDao().findById(args.getLong("accountId"));

        this.login.showAlertDialog(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS_NO_BACK,
                R.drawable.icon_warning, R.string.password_required_dialog_title,
                this.login.getString(R.string.password_required_dialog_message, 
                		account.getLabel()), R.string.password_required_dialog_ok,
                R.string.password_required_dialog_cancel, this.getArguments());
    	
        // Keeps the current account, folder, auth, request, message and envelope cover, and passes
        // null, null and false for the last three values.
        this.login.updateVo(this.login.vo.getAccount(), this.login.vo.getFolder(), this.login.vo.getAuth(), this.login.vo.getRequest(), this.login.vo.getMessage(), this.login.vo.getEnvelopeCover(), null, null, false);
        
        return null;
    }
}
