/*
 * Task that, when computed, resolves the access-denied text through the login screen and shows it
 * with showError, then returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class AccessDeniedAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    AccessDeniedAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showError(screen.getString(R.string.msg_access_denied));
        return null;
    }
}
