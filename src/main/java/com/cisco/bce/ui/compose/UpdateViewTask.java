/*
 * When run, passes all stored FragmentTask values, including count, plus the task arguments to the
 * presenter controller's beginComposeFrom.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;

class UpdateViewTask extends FragmentTask {

    final ComposePresenter owner;

    UpdateViewTask(ComposePresenter owner, ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.owner = owner;
    }

    /**
     * Overrides run rather than compute, so no result is produced and no StateSavedException is
     * declared.
     */
    @Override
    public void run() {
        owner.controller.beginComposeFrom(getFragment(), getStartPosition(), getEndPosition(), getOffset(), getLimit(), getArguments(), getCount());
    }

}
