/*
 * Task that clears the login fragment's password field and its stored password; LoginFragment2
 * runs it when the service reports BAD_PASSWORD.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ClearPasswordAction extends BaseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.loginFragment.clearPassword();
    }

    protected ClearPasswordAction (final LoginFragment2 fragment) {
        this.loginFragment = fragment;
    }

    /* login fragment */
    final private LoginFragment2 loginFragment;
}
