/*
 * Task that shows a delete dialog under the same ScreenId.ALERT_DELETE as DeleteConfirmTask. It
 * adds a warning icon, the delete title and the not-possible-to-restore message, with OK and
 * Cancel replies and the task's arguments forwarded.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class DeleteRestoreWarningTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    DeleteRestoreWarningTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }
    
    @Override
    public void run() {

        screen.showDialog(ScreenId.ALERT_DELETE, 
                R.drawable.icon_warning, 
                R.string.title_delete_message, 
                screen.getString(R.string.msg_not_possible_to_restore), 
                R.string.reply_ok,
                R.string.reply_cancel, getArguments());  
    }
}
