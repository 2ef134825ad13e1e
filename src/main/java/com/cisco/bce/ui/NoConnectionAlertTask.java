/*
 * Warns that mail could not be fetched because there is no connection, with OK only (0 for the
 * second button) and an empty bundle, then pops the landing screen.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class NoConnectionAlertTask extends BaseTask {

    final SimpleLandingScreen screen;

    NoConnectionAlertTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
    	this.screen.showAlertDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning, R.string.cannot_get_mail, this.screen.getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle());
    	this.screen.onBackPressed();

        return null;
    }

}
