/*
 * Turns a tap on one of the provider images, or on the Other text, in ServicePickerFragment into
 * an AccountType. It then asks the fragment to open account setup for that type.
 */
package com.cisco.bce.fragment;

import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.emailclient.model.AccountType;

class ServiceClickListener
  implements View.OnClickListener
{
  final ServicePickerFragment fragment;

  ServiceClickListener(ServicePickerFragment paramServicePickerFragment)
  {
    this.fragment = paramServicePickerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    AccountType localObject = null;
    // The cases compare resource ids, so each choice view must keep its id for its type to be
    // chosen.
    switch (paramView.getId())
    {
    case R.id.googleImageView:
      localObject = AccountType.GOOGLE;
      break;
    case R.id.yahooImageView:
      localObject = AccountType.YAHOO;
      break;
    case R.id.aolImageView:
      localObject = AccountType.AOL;
      break;
    case R.id.outlookImageView:
      localObject = AccountType.OUTLOOK;
      break;
    case R.id.office365ImageView:
      localObject = AccountType.OFFICE365;
      break;
    case R.id.otherTextView:
      localObject = AccountType.OTHER;
      break;
    // Any other view id leaves the type null, and openAccountSetup is still called with that null.
    default:
      break;
    }
    this.fragment.openAccountSetup(localObject);
  }
}
