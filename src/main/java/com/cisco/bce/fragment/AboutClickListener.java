/*
 * Click handler that, on every click, asks the held launch fragment to open its about screen.
 */
package com.cisco.bce.fragment;

import android.view.View;

class AboutClickListener implements View.OnClickListener
{
  final LaunchFragment launcher;

  AboutClickListener(LaunchFragment launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public void onClick(View v)
  {
    launcher.openAbout();
  }
}
