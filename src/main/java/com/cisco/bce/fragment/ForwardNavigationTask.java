package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Task that asks the host to compose in the forward direction when the task runs.
 */
class ForwardNavigationTask extends BaseTask
{
  final NavigationHost host;

  ForwardNavigationTask(NavigationHost host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.compose(NavigationDirection.FORWARD);
  }
}
