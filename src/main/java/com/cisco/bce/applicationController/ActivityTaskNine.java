/*
 * Wraps a request to show a fragment dialog so it can run later as a FragmentTask. The constructor
 * stores the activity and passes the screen id, block range, step and totals to FragmentTask,
 * whose getters compute() forwards to the activity.
 */
package com.cisco.bce.applicationController;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ActivityTaskNine extends FragmentTask {

    /**
     * Target activity for the dialog request.
     */
    final BaseBCEActivity activity;

    ActivityTaskNine(
            BaseBCEActivity activity,
            ScreenId screenId,
            int startBlock,
            int endBlock,
            int step,
            int totalBlocksCount,
            int totalEntities
            ) {
        super(
                screenId,
                startBlock,
                endBlock,
                step,
                totalBlocksCount,
                totalEntities
        );
        this.activity = activity;
    }

    @Override
    public Object compute() throws StateSavedException {
        // Any StateSavedException raised by showDialog is not caught here and reaches the caller
        // of compute(), which otherwise always gets null.
        activity.showDialog(
                getFragment(),
                getStartPosition(),
                getEndPosition(),
                getOffset(),
                getLimit(),
                getArguments()
        );
        return null;
    }
}
