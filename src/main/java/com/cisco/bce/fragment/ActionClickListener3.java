/*
 * Sends each click on the reading screen's action buttons to the task that ReadMessageFragment
 * registered under the clicked view's id, after ClickDelayListener's own handling; ids with no
 * task do nothing.
 */
package com.cisco.bce.fragment;

import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

/*package*/ class ActionClickListener3 extends ClickDelayListener {
    final ReadMessageFragment owner;

    ActionClickListener3(ReadMessageFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        BaseTask task = owner.actionRegistry.getTask(v.getId());

        if (task != null) {
            task.run();
        }
    }
}
