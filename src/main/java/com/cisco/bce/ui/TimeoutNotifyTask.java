/*
 * Shows a request-timeout error on the login screen. If showError throws StateSavedException, the
 * task reports it with its stack trace through the application component instead of letting it
 * escape run.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

import org.apache.commons.lang.exception.ExceptionUtils;

class TimeoutNotifyTask extends BaseTask {
    final SimpleLandingScreenLogin login;

    TimeoutNotifyTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        try {
            this.login.showError(this.login.getString(R.string.msg_request_timeout));
        }
        catch (final StateSavedException e) {
            // The report starts with the login screen's class name and ".run: ", followed by the
            // full stack trace text.
            ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName() + ".run: " +
                ExceptionUtils.getFullStackTrace(e));
        }
    }
}
