/*
 * Shows a request timeout error on the landing screen, using the msg_request_timeout string
 * resource as the text.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

import org.apache.commons.lang.exception.ExceptionUtils;

class RequestTimeoutTask extends BaseTask {
    RequestTimeoutTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        try {
            landingScreen.showErrorMessage(
                    landingScreen.getString(R.string.msg_request_timeout));
		} catch (StateSavedException e) {
			// run has no throws clause, so a StateSavedException from showErrorMessage is caught
			// here. It is reported as text through the app component's onMessage: a class name,
			// ".run: " and the full stack trace from ExceptionUtils.
			ApplicationContext.getAppComponent().onMessage(
					SimpleLandingScreenLogin.class.getName() + ".run: " +
								ExceptionUtils.getFullStackTrace(e));
		}
    }

    final SimpleLandingScreen landingScreen;
}
