/*
 * Task that asks the screen for a delete confirmation dialog under ScreenId.ALERT_DELETE, with OK
 * and Cancel replies, forwarding the task's arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class DeleteConfirmTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    DeleteConfirmTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {

        // The two zeros fill the slots where DeleteRestoreWarningTask passes a warning icon and a
        // title.
        screen.showDialog(ScreenId.ALERT_DELETE, 
               0, 
               0, 
               screen.getString(R.string.prompt_delete_message), 
               R.string.reply_ok,
               R.string.reply_cancel, getArguments());  
    }
}
