package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Applies the medium security setup.
 */
class ShowTask extends BaseTask {
    final LoginFragment suggestionFragment;

    ShowTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupMediumSecurity();
    }
}
