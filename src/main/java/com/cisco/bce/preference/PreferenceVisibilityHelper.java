package com.cisco.bce.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import com.cisco.bce.R;

/**
 * Provides methods to handle administrator override of preferences for visibility and
 * editability.  Also provides a central location to define which preferences are
 * managed.
 */
public class PreferenceVisibilityHelper {

  /* -------------------------------------------------------------------------------------- *
   *  Fields
   * ------------------------------------------------------------------------------------- */

  /**
   * List of managed preference keys.
   */
  private static int[] managedKeys = new int[] { 
    R.string.prefkey_cache_password, 
    R.string.prefkey_default_expiration, 
    R.string.prefkey_default_readby, 
    R.string.prefkey_request_read_receipt,
    R.string.prefkey_allow_reply, 
    R.string.prefkey_allow_reply_all,
    R.string.prefkey_allow_forward,
    R.string.prefkey_message_security,
    R.string.prefkey_cache_envelope_size, 
    R.string.prefkey_cache_envelope_duration, 
    R.string.prefkey_diagnostic_email,
    R.string.prefkey_diagnostic_subject,
    R.string.prefkey_attachment_name,
    R.string.prefkey_locales
  };
  
  /**
   * List of preference date keys. 
   */
  private static int[] dateKeys = new int[] { 
    R.string.prefkey_expiration, 
    R.string.prefkey_readby
  };
  
  /**
   * List of keys that are always hidden by applyVisibility.
   */
  private static int[] cachePasswordKeys = new int[] { 
    R.string.prefkey_clear_password_cache
  };
  
  /* -------------------------------------------------------------------------------------- *
   *  Methods
   * ------------------------------------------------------------------------------------- */
  
  /**
   * Hides the preferences that are always hidden.
   * Removes any PreferenceGroups that are empty.
   * @param rootPrefGroup Parent of the Preference currently being processed.
   * @param childPref Current preference being processed.
   */
  public static void applyVisibility(PreferenceGroup rootPrefGroup, Preference childPref) {
    // Used where no admin overrides apply; only the clear-password-cache entry is hidden.
    Context context = childPref.getContext();
    
    if (isClearPasswordCacheKey(context, childPref.getKey())) {
      applyVisibilityMode(rootPrefGroup, childPref, "hidden");
    }
    if (childPref instanceof PreferenceGroup) {
      // Remove all empty preference categories
      if (((PreferenceGroup) childPref).getPreferenceCount() == 0) {
        // Returns right away since the empty group is gone.
        rootPrefGroup.removePreference(childPref);
        return;
      }
    }
  }
  
  /**
   * Processes preference visibility overrides for managed and date preferences.
   * Hides the preference if the value is "hidden" otherwise shows the preference
   * as read-only or editable based on the override value.
   * 
   * Also, removes all empty preference categories.
   * 
   * @param rootPrefGroup Parent of the Preference currently being processed.
   * @param childPref Current preference being processed.
   * @param sharedPrefs SharedPreferences for the current Account.
   * @param adminOverrides Admin overrides Bundle for all Accounts common.
   * @param accountOverrides Admin overrides Bundle for this Account.
   */
  public static void applyVisibilityOverrides(PreferenceGroup rootPrefGroup, Preference childPref,
          SharedPreferences sharedPrefs, Bundle adminOverrides, Bundle accountOverrides) {
    
    Context context = childPref.getContext();
    String childPrefKey = childPref.getKey();
    // With no stored value the preference defaults to hidden.
    String admValue = "hidden";
    
    /*
     * Get the admin override value for the preference.  Values are defined as:
     * 
     *   editable     Display as editable.
     *   readonly     Display as read-only
     *   hidden       Hide the preference
     */
    if (isManagedPreferenceKey(context, childPrefKey)) {
      // The locale list takes its stored display mode from the default locale key, while the
      // overrides below still use the locale list key.
      if (childPrefKey.equals(context.getString(R.string.prefkey_locales))) {
          admValue = sharedPrefs.getString(context.getString(R.string.prefkey_default_locale_short) + "@display", 
              admValue);
      } else {
        admValue = sharedPrefs.getString(childPrefKey + "@display", admValue);
      }
      
      String emailAdmValue = admValue;
      if (adminOverrides != null) {
        emailAdmValue = adminOverrides.getString(childPrefKey + "@display");
        // an undefined override, or a hidden admValue, keeps admValue
        if ((emailAdmValue == null) || TextUtils.isEmpty(emailAdmValue) || admValue.equalsIgnoreCase("hidden")) {
          emailAdmValue = admValue;
        }
      } 
      
      String accountAdmValue = emailAdmValue;
      if (accountOverrides != null) {
        accountAdmValue = accountOverrides.getString(childPrefKey + "@display");
        // an undefined override, or a hidden emailAdmValue, keeps emailAdmValue
        if ((accountAdmValue == null) || TextUtils.isEmpty(accountAdmValue)
            || emailAdmValue.equalsIgnoreCase("hidden")) {
          // A common "hidden" likewise cannot be undone by the account override.
          accountAdmValue = emailAdmValue;
        }
      } 
      admValue = accountAdmValue;
      applyVisibilityMode(rootPrefGroup, childPref, admValue);
    } else if (isDatePreferenceKey(context, childPrefKey)) {
      // date preferences take their stored and common values from the matching encryption.date key
      String realKey = childPrefKey.replace("app", "encryption.date");
      
      admValue = sharedPrefs.getString(realKey + "@display", admValue);
      
      // Unlike managed keys, a hidden value here can be replaced by a later override.
      String emailAdmValue = admValue;
      if (adminOverrides != null) {
        emailAdmValue = adminOverrides.getString(realKey + "@display");
        if ((emailAdmValue == null) || TextUtils.isEmpty(emailAdmValue)) {
          // if no emailAdmValue defined: use admValue
          emailAdmValue = admValue;
        }
      }
      
      String accountAdmValue = emailAdmValue;
      if (accountOverrides != null) {
        accountAdmValue = accountOverrides.getString(childPrefKey + "@display");
        if ((accountAdmValue == null) || TextUtils.isEmpty(accountAdmValue)) {
          // if no accountAdmValue defined: use emailAdmValue
          accountAdmValue = emailAdmValue;
        }
      }
      admValue = accountAdmValue;
      applyVisibilityMode(rootPrefGroup, childPref, admValue);
    }
    
    if (childPref instanceof PreferenceGroup) {
      // Remove all empty preference categories
      if (((PreferenceGroup) childPref).getPreferenceCount() == 0) {
        // Runs after the mode is applied, so a group removed as hidden is only removed again when
        // it is empty.
        rootPrefGroup.removePreference(childPref);
      }
    }
  }
  
  /**
   * Applies a visibility mode to a preference.  If the mode is hidden, the
   * preference is removed from the preference group.  If readonly it is disabled
   * and if editable it is enabled.
   * @param rootPrefGroup Parent of the Preference currently being processed.
   * @param childPref Current preference being processed.
   * @param mode Preference visibility mode.
   */
  private static void applyVisibilityMode(PreferenceGroup rootPrefGroup, Preference childPref, String mode) {
    // Modes are compared case-sensitively, so any value other than these exact three lowercase
    // words hides the preference.
    if (mode.equals("hidden")) {
      // hide preference if adminValue define so
      rootPrefGroup.removePreference(childPref);
    } else if (mode.equals("readonly")) {
      childPref.setEnabled(false);
    } else if (mode.equals("editable")) {
      childPref.setEnabled(true);
    } else {
      // value undefined, behave as hidden
      rootPrefGroup.removePreference(childPref);
    }
  }

  /**
   * Checks to see if a preference key is in the list of keys that are always hidden.
   * 
   * @param context Application context.
   * @param prefKey Preference key to be checked for match.
   * @return True if the key is in the list, false otherwise.
   */
  private static boolean isClearPasswordCacheKey(Context context, String prefKey) {
    boolean retVal = false;
    
    for (int i = 0; i < cachePasswordKeys.length; i++) {
      if (prefKey.equals(context.getString(cachePasswordKeys[i]))) {
        retVal = true;
        break;
      }
    }
    return retVal;
  }
  
  /**
   * Checks to see if a preference key is in the list of overridable keys.
   * 
   * @param context Application context.
   * @param prefKey Preference key to be checked for match.
   * @return True if the key is in the list, false otherwise.
   */
  private static boolean isManagedPreferenceKey(Context context, String prefKey) {
    boolean retVal = false;
    
    for (int i = 0; i < managedKeys.length; i++) {
      if (prefKey.equals(context.getString(managedKeys[i]))) {
        retVal = true;
        break;
      }
    }
    return retVal;
  }
  
  /**
   * Checks to see if a preference key is in the list of date preference keys.
   * 
   * @param context Application context.
   * @param prefKey Preference key to be checked for match.
   * @return True if the key is in the list, false otherwise.
   */
  private static boolean isDatePreferenceKey(Context context, String prefKey) {
    boolean retVal = false;
    
    for (int i = 0; i < dateKeys.length; i++) {
      if (prefKey.equals(context.getString(dateKeys[i]))) {
        retVal = true;
        break;
      }
    }
    return retVal;
  }
  
}
