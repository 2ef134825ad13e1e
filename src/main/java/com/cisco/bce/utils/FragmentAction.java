/*
 * Enumerates the actions that fragments report, carried in a Bundle as the constant's name under
 * the "FragmentAction" key. putInBundle writes the value and fromBundle reads it back, so both
 * rely on that one key.
 */
package com.cisco.bce.utils;

import android.os.Bundle;

public enum FragmentAction {
   ACCOUNT,
   ACTIVATE_MESSAGE,
   CANCEL,
   CHANGE_ACCOUNT,
   CLOSE_MESSAGE,
   DELETE,
   DELETE_WARN,
   OK,
   OVERWRITE,
   REQUEST_DATE_TIME,
   RETRIEVE_NEW_DATA,
   DELETE_WARN_WITH_SYNC,
   DELETE_WITH_SYNC,
   RETRIEVE_OLD_DATA,
   SAVE_DRAFT,
   SHOW_SETTINGS,
   FAILED_RECIPIENT_VALIDATION,
   FAILED_SUBJECT_VALIDATION,
   FOLDER,
   FORGOT_PASSWORD,
   SIGN_UP,
   LOW_SECURITY,
   UPDATE,
   ITEMS_LOADED,
   PROMPT_PAGE,
   SEARCH_CHANGED,
   NEW_USER,
   WELCOME;

   public static FragmentAction fromBundle(Bundle bundle) {
      // valueOf requires the exact constant name; a missing key or an unknown name throws.
      return valueOf(bundle.getString("FragmentAction"));
   }

   public static void putInBundle(FragmentAction action, Bundle bundle) {
      bundle.putString("FragmentAction", action.toString());
   }
}
