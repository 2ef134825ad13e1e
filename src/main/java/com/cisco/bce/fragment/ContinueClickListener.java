/*
 * Click handler that hands every click to the launch fragment's continue logic, which saves the
 * consent choice and routes onward.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ContinueClickListener implements View.OnClickListener
{
  final LaunchFragment launcher;

  ContinueClickListener(LaunchFragment launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public void onClick(View v)
  {
    launcher.onContinueClicked();
  }
}
