/*
 * Preference-fragment base that answers StringResources lookups straight from its resources.
 * Unlike the other two bases, it adds no preferences accessor.
 */
package com.cisco.bce.fragment;

import android.preference.PreferenceFragment;

import com.cisco.bce.resources.StringResources;

public abstract class ResourcePreferenceFragment extends PreferenceFragment implements StringResources
{
  @Override
  public String formatString(int resId, int quantity, Object... formatArgs)
  {
    return getResources().getQuantityString(resId, quantity, formatArgs);
  }

  @Override
  public String[] getStringArray2(int resId) {
    return getResources().getStringArray(resId);
  }

  @Override
  public boolean getBoolean2(int resId) {
    return getResources().getBoolean(resId);
  }
}
