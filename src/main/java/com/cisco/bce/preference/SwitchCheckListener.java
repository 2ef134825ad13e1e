package com.cisco.bce.preference;

import android.widget.CompoundButton;

/**
 * Listener that reverts a check change which the preference's change listener rejects.
 */
class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
  /**
   * BceSwitchPreference that the Listener is assigned to.
   */
  final BceSwitchPreference switchPreference;
  
  /**
   * Creates new SwitchCheckListener.
   * 
   * @param pref BceSwitchPreference that the Listener is assigned to.
   */
  SwitchCheckListener(BceSwitchPreference pref) {
    switchPreference = pref;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // allow to prevent changing state by listener
    if (!switchPreference.callChangeListener(isChecked)) {
      buttonView.setChecked(!isChecked);
    } else {
      switchPreference.setChecked(isChecked);
    }
  }
}
