/*
 * Runnable that shows a validation error dialog built from a title id, a message id and a string
 * argument. handleLoginError posts it to the main looper.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.emailclient.util.MailAccountUtils;

class ErrorNotifier
  implements Runnable
{
  final AddAccountFragment fragment;
  final int errorTitleId;
  final int errorMessageId;
  /**
   * Argument for the message: a URL taken from the server's error text, or an empty string when
   * the message needs none.
   */
  final String errorMessage;

  ErrorNotifier(AddAccountFragment paramAddAccountFragment, int paramInt1, int paramInt2, String paramString)
  {
    this.fragment = paramAddAccountFragment;
    this.errorTitleId = paramInt1;
    this.errorMessageId = paramInt2;
    this.errorMessage = paramString;
  }

  @Override
  public void run()
  {
    MailAccountUtils.showValidationErrorWithArg(this.fragment.getActivity(), this.errorTitleId, this.errorMessageId, this.errorMessage);
  }
}
