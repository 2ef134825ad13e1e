/*
 * Task that shows the same delete prompt as DeleteConfirmTask, with no icon or title and OK and
 * Cancel replies. It uses ScreenId.ALERT_DELETE_WITH_SYNC, so this dialog carries its own id.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class DeleteWithSyncConfirmTask2 extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    DeleteWithSyncConfirmTask2(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }
    
    @Override
    public void run() {

        screen.showDialog(ScreenId.ALERT_DELETE_WITH_SYNC, 
                0, 
                0, 
                screen.getString(R.string.prompt_delete_message), 
                R.string.reply_ok,
                R.string.reply_cancel, getArguments());  
    }
}
