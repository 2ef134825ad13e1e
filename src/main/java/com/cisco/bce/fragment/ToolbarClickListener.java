/*
 * Dispatches toolbar clicks. After the base click-delay handling, it looks up the task registered
 * for the clicked view's id in the fragment's action registry, and runs that task with a bundle
 * holding the id under viewId.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class ToolbarClickListener extends ClickDelayListener {

    final ComposeFragment fragment;

    ToolbarClickListener(ComposeFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Bundle bundle = new Bundle();
        bundle.putInt("viewId", v.getId());
        BaseTask task = fragment.actionRegistry.getTask(Integer.valueOf(v.getId()));
        // Views with no registered task are ignored.
        if (task != null) {
            task.setArguments(bundle).run();
        }
    }
}
