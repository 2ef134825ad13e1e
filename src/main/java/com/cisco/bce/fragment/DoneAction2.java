/*
 * Task bound to the Done view id. It validates the form for the current step, copies the input
 * into the fragment's account, and starts the network check and the loader chain.
 */
package com.cisco.bce.fragment;

import android.content.Context;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.view.ServerSetupView;

class DoneAction2 extends BaseTask
{
  final AddAccountFragment fragment;

  DoneAction2(AddAccountFragment paramAddAccountFragment)
  {
    this.fragment = paramAddAccountFragment;
  }

  @Override
  public void run()
  {
    // The advanced step reads every server field from the form, while step one derives the servers
    // from provider defaults. Nothing happens when validation fails.
    if (this.fragment.state == this.fragment.STATE_ADVANCED)
    {
      if (MailAccountUtils.validateServerSettings((Context)this.fragment.getActivity(), (ServerSetupView)this.fragment.form))
      {
        this.fragment.readForm(this.fragment.form);
        this.fragment.checkNetworkAndLogin();
      }
    }
    else if (MailAccountUtils.validateLoginForm(this.fragment.getActivity(), this.fragment.form))
    {
      this.fragment.updateAccountFromProvider();
      this.fragment.checkNetworkAndLogin();
    }
  }
}
