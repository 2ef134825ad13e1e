/*
 * Shows the general SDK failure text as an error on the login screen. A StateSavedException from
 * showError is not caught here and leaves compute to its caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class SdkFailureTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    SdkFailureTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public Object compute() throws StateSavedException {
    	this.login.showError(this.login.getString(R.string.msg_general_sdk_failure));
    	
        return null;
    }
}
