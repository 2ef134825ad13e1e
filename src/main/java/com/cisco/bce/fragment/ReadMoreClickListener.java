/*
 * Click handler that asks the held launch fragment to open the call-home details screen on every
 * click.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ReadMoreClickListener implements View.OnClickListener
{
  final LaunchFragment launcher;

  ReadMoreClickListener(LaunchFragment launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public void onClick(View v)
  {
    launcher.openCallHomeDetails();
  }
}
