/*
 * During compute, has the presenter's activity showDialog with the FragmentTask's screen id, start
 * and end positions, offset, limit and arguments.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ScheduleSendTask extends FragmentTask {

    final ComposePresenter owner;

    ScheduleSendTask(ComposePresenter owner, ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
        // The base stores all six values, count included; owner is kept for compute.
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.activity.showDialog(getFragment(), getStartPosition(), getEndPosition(), getOffset(), getLimit(), getArguments());
        // Returns null; a StateSavedException thrown here propagates out of compute.
        return null;
    }

}
