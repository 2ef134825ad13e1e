/*
 * Task that shows a warning dialog with the cannot-get-mail title and the message-deleted text. It
 * uses ScreenId.ALERT_NO_CONNECTION, as NoConnectionAlert and ServerUnavailableAlert do.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class MessageDeletedAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    MessageDeletedAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        // Passes 0 for the second reply and a new empty Bundle instead of the task's arguments.
        screen.showDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning, 
                R.string.cannot_get_mail, screen.getString(R.string.msg_message_deleted), 
                R.string.reply_ok, 0, new Bundle());
        return null;
    }
}
