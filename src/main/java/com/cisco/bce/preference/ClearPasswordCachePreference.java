/*
 * Turns a click on this row into a clear-password-cache request. onClick builds a Bundle that
 * holds the CLEAR_PASSWORD_CACHE action and the name of the shared preferences file behind this
 * row, then hands it to the hosting context's onPreferenceAction.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

public class ClearPasswordCachePreference extends Preference {
  public ClearPasswordCachePreference(Context context) {
    super(context);
  }

  public ClearPasswordCachePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClearPasswordCachePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void sendClearCacheRequest() {
    final Bundle data = new Bundle();
    // The action is keyed by the SettingsAction class name, so the receiver reads it back under
    // that same key.
    data.putSerializable(SettingsAction.class.getName(), SettingsAction.CLEAR_PASSWORD_CACHE);
    // The hosting context must implement PreferenceActionListener, because the next line casts to
    // it.
    data.putString("name", getPreferenceManager().getSharedPreferencesName());
    ((PreferenceActionListener)getContext()).onPreferenceAction(this, data);
  }

  @Override
  protected void onClick() {
    sendClearCacheRequest();
  }
}
