/*
 * Task that shows the network-unavailable error on the login screen and returns null. Any
 * StateSavedException from the call is not caught here and reaches the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class NetworkUnavailableAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    NetworkUnavailableAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showError(screen.getString(R.string.msg_unavailable_network_connection));
        return null;
    }
}
