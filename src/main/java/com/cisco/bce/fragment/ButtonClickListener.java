/*
 * Routes clicks on the settings form's buttons to tasks: the clicked view's id selects a task from
 * the fragment's registry, which runs with a new empty Bundle as arguments.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class ButtonClickListener extends ClickDelayListener {
    final EmailServerSettingsFragment fragment;

    ButtonClickListener(EmailServerSettingsFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle args = new Bundle();
        BaseTask t = fragment.actions.getTask(v.getId());
        // Clicks on views with no registered task do nothing.
        if (t != null) {
            t.setArguments(args).run();
        }
    }
}
