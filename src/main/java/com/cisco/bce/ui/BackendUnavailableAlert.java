/*
 * Task that shows the backend-unavailable error on the login screen and returns null. Any
 * StateSavedException from the call is not caught here and reaches the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class BackendUnavailableAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    BackendUnavailableAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showError(screen.getString(R.string.msg_unavailable_access_to_backend));
        return null;
    }
}
