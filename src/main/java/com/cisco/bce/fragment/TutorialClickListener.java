/*
 * Click handler that asks the held launch fragment to open the tutorial screen on every click.
 */
package com.cisco.bce.fragment;

import android.view.View;

class TutorialClickListener implements View.OnClickListener
{
  final LaunchFragment launcher;

  TutorialClickListener(LaunchFragment launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public void onClick(View v)
  {
    launcher.openTutorial();
  }
}
