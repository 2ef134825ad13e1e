/*
 * Offers trash-folder setup in a dialog shown through showDialogSafe, titled with the
 * cannot-delete text and carrying the task arguments. It then rebuilds the login value object with
 * null, null and false as the last three values.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class TrashFolderSetupTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    TrashFolderSetupTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public Object compute() throws StateSavedException {
    	this.login.showDialogSafe(ScreenId.ALERT_TRASH_FOLDER_SETUP,
                R.string.cannot_delete_message, R.string.trash_folder_setup_dialog_message,
                R.string.folder_setup_dialog_ok, R.string.folder_setup_dialog_cancel,
                this.getArguments());
    	
    	// This reset is skipped when showDialogSafe throws StateSavedException, since that
    	// exception leaves compute before this line.
    	this.login.updateVo(this.login.vo.getAccount(), this.login.vo.getFolder(), this.login.vo.getAuth(), this.login.vo.getRequest(), this.login.vo.getMessage(), this.login.vo.getEnvelopeCover(), null, null, false);
    	
        return null;
    }
}
