/*
 * Task bound to a login fragment that, when run, calls openNewUserScreen on it with no arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class OpenTask extends BaseTask {
    final LoginFragment suggestionFragment;

    OpenTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.openNewUserScreen();
    }
}
