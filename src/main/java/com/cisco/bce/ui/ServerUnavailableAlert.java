/*
 * Task that shows the server-unavailable warning dialog under ScreenId.ALERT_NO_CONNECTION with
 * the cannot-get-mail title and an OK reply.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class ServerUnavailableAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ServerUnavailableAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        // 0 fills the second reply slot, and a new empty Bundle is passed instead of the task's
        // arguments.
        screen.showDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning,
                 R.string.cannot_get_mail, screen.getString(R.string.msg_server_unavailable),
                 R.string.reply_ok, 0, new Bundle());
        return null;
    }
}
