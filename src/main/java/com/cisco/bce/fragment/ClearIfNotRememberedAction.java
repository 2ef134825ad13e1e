/*
 * Task that asks the login fragment to blank its password field unless the remember checkbox is
 * checked; LoginFragment2 maps it to the AUTHENTICATE request status.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ClearIfNotRememberedAction extends BaseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.loginFragment.clearPasswordIfNotRemembered();
    }

    protected ClearIfNotRememberedAction (final LoginFragment2 fragment) {
        this.loginFragment = fragment;
    }

    /* login fragment */
    final private LoginFragment2 loginFragment;
}
