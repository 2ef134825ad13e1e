/*
 * Task that, when run, asks the held ReadMessageFragment to compose using the FORWARD fragment
 * type.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ForwardNavigationTask extends BaseTask
{
  final ReadMessageFragment host;

  ForwardNavigationTask(ReadMessageFragment host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.compose(FragmentType.FORWARD);
  }
}
