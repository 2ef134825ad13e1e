/*
 * List-fragment base that answers StringResources lookups from its own resources and reads the one
 * application-wide preferences file, as the plain fragment base does. Calls need an attached
 * fragment, since getResources and getActivity are used directly.
 */
package com.cisco.bce.fragment;

import android.app.ListFragment;
import android.content.SharedPreferences;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.resources.StringResources;

public abstract class ResourceListFragment extends ListFragment implements StringResources
{
  @Override
  public String formatString(int resId, int quantity, Object... formatArgs)
  {
    // Chooses the plural form matching quantity, then formats it with formatArgs.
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

  // Always uses the application-wide preferences file; name and mode are ignored.
  public SharedPreferences getSharedPreferences(String name, int mode) {
    return getActivity().getSharedPreferences(ApplicationContext.class.getName(), 0);
  }

}
