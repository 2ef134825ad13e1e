/*
 * Task that, when run, asks the held ReadMessageFragment to delete its message.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ReloadTask2 extends BaseTask
{
  final ReadMessageFragment host;

  ReloadTask2(ReadMessageFragment host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.deleteMessage();
  }
}
