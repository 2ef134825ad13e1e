/*
 * Task that makes the login fragment report a forgot-password result to its host activity;
 * LoginFragment2 maps it to the forgot-password button's id.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ForgotPasswordAction extends BaseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.fragment.forgotPassword(this.getArguments());
    }

    protected ForgotPasswordAction (final LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    /* containing fragment */
    final private LoginFragment2 fragment;
}
