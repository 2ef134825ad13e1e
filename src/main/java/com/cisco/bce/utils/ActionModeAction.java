/*
 * Lists the action-mode actions, carried in a Bundle by constant name.
 */
package com.cisco.bce.utils;

import android.os.Bundle;

public enum ActionModeAction {
   CANCEL,
   CHECK,
   DELETE,
   ENSURE_RECIPIENTS_OFF,
   ENSURE_MANAGE_OFF,
   EXPIRATION,
   FINISH,
   LOCK,
   MANAGE;

   public static ActionModeAction fromBundle(Bundle bundle) {
      // Needs the exact constant name; an absent key or unknown name throws.
      return valueOf(bundle.getString("ActionModeAction"));
   }
}
