/*
 * Click listener that looks up the login fragment's task for the clicked view id and runs it on
 * the calling thread, ignoring views with no registered task.
 */
package com.cisco.bce.fragment;

import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;

class SuggestionClickListener implements View.OnClickListener {
    final LoginFragment suggestionFragment;

    SuggestionClickListener(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void onClick(View view) {
        BaseTask task = suggestionFragment.actions.getTask(view.getId());
        if (task != null)
            task.run();
    }
}
