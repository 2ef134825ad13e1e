/*
 * Shows the provider choice screen and starts AddAccountScreen with the chosen AccountType in the
 * ACCOUNT_TYPE extra. One ServiceClickListener is shared by all six choice views and tells them
 * apart by view id. The listeners are bound in onActivityCreated, after onCreateView has inflated
 * the layout, so findViewById can find the views.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.ui.AddAccountScreen;

public class ServicePickerFragment extends Fragment
{
  /**
   * One shared instance serves all six choice views.
   */
  View.OnClickListener clickListener = new ServiceClickListener(this);

  public static ServicePickerFragment newInstance()
  {
    return new ServicePickerFragment();
  }

  /**
   * Does nothing when the fragment is detached and getActivity returns null. The enum goes into
   * the Intent as a Serializable extra, since every Java enum is Serializable.
   */
  final void openAccountSetup(AccountType paramAccountType)
  {
    Activity localActivity = getActivity();
    if (localActivity != null)
    {
      Intent localIntent = new Intent(localActivity, AddAccountScreen.class);
      localIntent.putExtra("ACCOUNT_TYPE", paramAccountType);
      localActivity.startActivity(localIntent);
    }
  }

  /**
   * Both the activity and the view are checked, so a call before the view exists or after
   * detaching binds nothing.
   */
  private void bindClickListeners()
  {
    if (getActivity() != null)
    {
      View localView = getView();
      if (localView != null)
      {
        ((ImageView)localView.findViewById(R.id.googleImageView)).setOnClickListener(this.clickListener);
        ((ImageView)localView.findViewById(R.id.yahooImageView)).setOnClickListener(this.clickListener);
        ((ImageView)localView.findViewById(R.id.aolImageView)).setOnClickListener(this.clickListener);
        ((ImageView)localView.findViewById(R.id.outlookImageView)).setOnClickListener(this.clickListener);
        ((ImageView)localView.findViewById(R.id.office365ImageView)).setOnClickListener(this.clickListener);
        ((TextView)localView.findViewById(R.id.otherTextView)).setOnClickListener(this.clickListener);
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    bindClickListeners();
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // attachToRoot is false because the framework adds the returned view to the container itself.
    return paramLayoutInflater.inflate(R.layout.fragm_add_account_pick_service, paramViewGroup, false);
  }
}
