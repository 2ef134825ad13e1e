package com.cisco.bce.preference;

import android.preference.Preference;

import com.cisco.bce.dbObject.SecureAccount;

/**
 * OnPreferenceClickListener for the Account Preferences to handle clicks on the secure account entries.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
  /**
   * Fragment that the Listener is assigned to.
   */
  final AccountPreferenceFragment owningFragment;
  
  /**
   * Creates a new PreferenceClickListener.
   * 
   * @param frag Fragment that the Listener is assigned to.
   */
  PreferenceClickListener(AccountPreferenceFragment frag) {
    owningFragment = frag;
  }
  
  @Override
  public boolean onPreferenceClick(Preference pref) {
    // Keys have the form "SECURE_ACCOUNT_<index>", for example "SECURE_ACCOUNT_3" opens
    // secureAccounts entry 3; a key with a non-numeric suffix throws NumberFormatException.
    int pos = Integer.valueOf(pref.getKey().replace("SECURE_ACCOUNT_", ""));
    owningFragment.openSecureAccount((SecureAccount) owningFragment.secureAccounts.get(pos));
    // Returning false leaves the click for any other handling.
    return false;
  }
}
