/*
 * Task bound to the Discard view id. It returns from the advanced form to step one, or leaves the
 * screen from step one.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class DiscardAction2 extends BaseTask
{
  final AddAccountFragment fragment;

  DiscardAction2(AddAccountFragment paramAddAccountFragment)
  {
    this.fragment = paramAddAccountFragment;
  }

  @Override
  public void run()
  {
    this.fragment.cancelOrGoBack();
  }
}
