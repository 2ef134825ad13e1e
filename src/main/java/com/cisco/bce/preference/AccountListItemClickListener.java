/*
 * Handles taps on the account list. A position equal to the account count is the trailing add row
 * and calls addAccount; any other position opens that account's settings with the flag true. The
 * owner's activity is cast to SettingsPhone without a check, so the fragment must be hosted by
 * that activity.
 */
package com.cisco.bce.preference;

import android.view.View;
import android.widget.AdapterView;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.ui.SettingsPhone;

import java.util.ArrayList;

class AccountListItemClickListener implements AdapterView.OnItemClickListener {
   final ArrayList accounts;
   final AccountListFragment owner;

   AccountListItemClickListener(AccountListFragment accountListFragment, ArrayList accountList) {
      owner = accountListFragment;
      accounts = accountList;
   }

   @Override
   public void onItemClick(AdapterView adapterView, View view, int position, long l) {
      // This relies on the list passed in holding exactly the rows above the add-account row.
      if (position == accounts.size()) {
         ((SettingsPhone)owner.getActivity()).addAccount();
      } else {
         ((SettingsPhone) owner.getActivity())
            .showAccountSettings((Account) accounts.get(position), true);
      }
   }
}
