/*
 * Routes clicks on the fragment's views to the task registered for each view's id in the
 * fragment's clickActions registry. Missing ids do nothing.
 */
package com.cisco.bce.fragment;

import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class ActionClickListener2 extends ClickDelayListener {
    final PaginatorFragment fragment;

    /**
     * The handler passed in is the fragment's own shared handler.
     */
    ActionClickListener2(PaginatorFragment paginatorFragment, Handler handler) {
        super(handler);
        fragment = paginatorFragment;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Runs the action registered for the clicked view's id, if any.
        BaseTask task = fragment.clickActions.getTask(Integer.valueOf(view.getId()));
        if (task != null)
            task.run();
    }
}
