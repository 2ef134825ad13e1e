/*
 * Routes clicks on the fragment's Discard and Done wrappers to the task that the fragment's action
 * map holds for the clicked view's id.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.touch.ClickDelayListener;

class ActionClickListener4 extends ClickDelayListener
{
  final AddAccountFragment fragment;

  ActionClickListener4(AddAccountFragment paramAddAccountFragment, Handler paramHandler)
  {
    super(paramHandler);
    this.fragment = paramAddAccountFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    super.onClick(paramView);
    Bundle localBundle = new Bundle();
    BaseTask localBaseTask = this.fragment.actionMap.getTask(Integer.valueOf(paramView.getId()));
    // A view with no registered task is ignored. Each task receives a new, empty Bundle as its
    // arguments before it runs.
    if (localBaseTask != null)
    {
      localBaseTask.setArguments(localBundle).run();
    }
  }
}
