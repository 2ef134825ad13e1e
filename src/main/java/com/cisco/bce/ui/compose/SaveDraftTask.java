/*
 * During compute, asks the presenter's activity to showDialog with the stored screen id, start and
 * end positions, offset, limit and arguments from FragmentTask.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class SaveDraftTask extends FragmentTask {

    final ComposePresenter owner;

    SaveDraftTask(ComposePresenter owner, ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
        // All six values go to the FragmentTask constructor; owner is kept for compute.
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.activity.showDialog(getFragment(), getStartPosition(), getEndPosition(), getOffset(), getLimit(), getArguments());
        // compute returns null and leaves any StateSavedException to its caller.
        return null;
    }

}
