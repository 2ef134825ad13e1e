/*
 * Copies any Map into a new Bundle, storing every key and value as a string.
 */
package com.cisco.bce.utils;

import android.os.Bundle;

import java.util.Map;

public class BundleUtils {
   public static Bundle mapToBundle(Map map) {
      Bundle bundle = new Bundle();
      // A null or empty map yields an empty Bundle.
      if (map != null && map.size() > 0) {
         Object[] keys = map.keySet().toArray();
         String[] keyStrings = new String[keys.length];

         for(int i = 0; i < keys.length; ++i) {
            String keyString;
            if (keys[i] != null) {
               keyString = keys[i].toString();
            } else {
               // A null key is stored under ""; keys whose strings coincide collapse to one entry,
               // the later one winning.
               keyString = "";
            }

            keyStrings[i] = keyString;
         }

         for(int i = 0; i < keyStrings.length; ++i) {
            // The lookup uses the original key object, so the map's own equality rules apply.
            Object value = map.get(keys[i]);
            String valueString;
            if (value != null) {
               valueString = value.toString();
            } else {
               // A null value is stored as "".
               valueString = "";
            }

            bundle.putString(keyStrings[i], valueString);
         }
      }

      return bundle;
   }
}
