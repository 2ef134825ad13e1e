/*
 * A task that keeps one SimpleLandingScreenLogin. On compute it calls that login's showAlert with
 * the screen id, the four int values held by FragmentTask, and the arguments set on the task.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Shows the alert whose screen, title and buttons the task holds, then marks the request as a bad
 * password.
 */
class BadPasswordAlertTask extends FragmentTask {
	
    final SimpleLandingScreenLogin login;

    /**
     * The count reaches FragmentTask but compute does not pass it to showAlert.
     */
    BadPasswordAlertTask(final SimpleLandingScreenLogin login, final ScreenId fragment, final int startPosition, final int endPosition, final int offset, final int limit,
        final int count) {
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.login = login;
    }

    @Override
    public Object compute() throws StateSavedException {
        // Returns null; a StateSavedException thrown by showAlert passes straight out of compute.
        this.login.showAlert(this.getFragment(), this.getStartPosition(), this.getEndPosition(), this.getOffset(), this.getLimit(), this.getArguments());
        return null;
    }
}
