/*
 * During compute, hands all stored FragmentTask values to the presenter controller's showView:
 * screen id, start and end positions, offset, limit, arguments and count.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowHeaderTask extends FragmentTask {

    final ComposePresenter owner;

    ShowHeaderTask(ComposePresenter owner, ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
        // All six values go to the FragmentTask constructor; owner is held for compute.
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.controller.showView(getFragment(), getStartPosition(), getEndPosition(), getOffset(), getLimit(), getArguments(), getCount());
        // compute returns null and lets StateSavedException escape.
        return null;
    }

}
