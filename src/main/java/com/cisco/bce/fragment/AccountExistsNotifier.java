/*
 * Shows the "account already exists" dialog for an AddAccountFragment. It is a Runnable so the
 * fragment can post it to the main looper when the duplicate check (loader id 1) finishes with an
 * exception.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.R;
import com.cisco.bce.emailclient.util.MailAccountUtils;

class AccountExistsNotifier
  implements Runnable
{
  final AddAccountFragment fragment;

  AccountExistsNotifier(AddAccountFragment paramAddAccountFragment)
  {
    this.fragment = paramAddAccountFragment;
  }

  @Override
  public void run()
  {
    // The title string is formatted with one argument, the account's outgoing host.
    String str1 = this.fragment.getActivity().getString(R.string.account_already_exists_title, new Object[] { this.fragment.account.getOutgoingHost() });
    String str2 = this.fragment.getActivity().getString(R.string.account_already_exists_message);
    MailAccountUtils.showValidationErrorMessage(this.fragment.getActivity(), str1, str2);
  }
}
