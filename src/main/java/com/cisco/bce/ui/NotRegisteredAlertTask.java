/*
 * Holds one SimpleLandingScreenLogin. compute forwards FragmentTask's screen id and four int
 * values, then the task's arguments, to showMessageAlert in the same order as the constructor
 * received them.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Shows the message alert whose screen, title, message and buttons the task holds.
 */
class NotRegisteredAlertTask extends FragmentTask {
	
    final SimpleLandingScreenLogin login;

    /**
     * The count reaches FragmentTask but compute does not pass it to showMessageAlert.
     */
    NotRegisteredAlertTask(final SimpleLandingScreenLogin login, final ScreenId fragment, final int startPosition, final int endPosition, final int offset, final int limit,
        final int count) {
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.login = login;
    }

    @Override
    public Object compute() throws StateSavedException {
        // null is returned because showing the alert is the whole effect; a StateSavedException
        // from showMessageAlert escapes compute.
        this.login.showMessageAlert(this.getFragment(), this.getStartPosition(), this.getEndPosition(), this.getOffset(), this.getLimit(), this.getArguments());
        return null;
    }
}
