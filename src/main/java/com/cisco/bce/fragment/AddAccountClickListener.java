/*
 * Click handler that, on every click, asks the held launch fragment to open its add-account
 * screen.
 */
package com.cisco.bce.fragment;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener
{
  final LaunchFragment launcher;

  AddAccountClickListener(LaunchFragment launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public void onClick(View v)
  {
    launcher.openAddAccount();
  }
}
