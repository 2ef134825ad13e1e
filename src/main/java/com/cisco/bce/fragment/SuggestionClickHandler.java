/*
 * Delayed-click listener that first runs ClickDelayListener's own onClick, then looks up the login
 * fragment's task for the clicked view id and runs it directly.
 */
package com.cisco.bce.fragment;

import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class SuggestionClickHandler extends ClickDelayListener {
    final LoginFragment suggestionFragment;

    SuggestionClickHandler(LoginFragment instance, Handler handler) {
        super(handler);
        suggestionFragment = instance;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        BaseTask task = suggestionFragment.actions.getTask(view.getId());
        // Views with no registered task are ignored.
        if (task != null)
            task.run();
    }
}
