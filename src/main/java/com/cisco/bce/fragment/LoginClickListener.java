/*
 * Click listener for the login form's buttons. It looks up a task in the fragment's registry by
 * the clicked view's id and runs it, after the superclass click handling (built with the
 * fragment's handler) has run.
 */
package com.cisco.bce.fragment;

import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class LoginClickListener extends ClickDelayListener {
    protected LoginClickListener (final LoginFragment2 fragment, final Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick (View v) {
        super.onClick(v);

        // Views with no registered task yield null and are ignored.
        BaseTask task = fragment.actions.getTask(v.getId());

        if (task != null) {
            task.run();
        }
    }

    /* containing fragment */
    final private LoginFragment2 fragment;
}
