/*
 * Pops the current screen and only then opens advanced settings with sync from the task arguments,
 * so the two steps always run in that order.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class BackAndShowTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    BackAndShowTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        this.login.onBackPressed();
        this.login.openAdvancedSettingsWithSync(this.getArguments());
    }

}
