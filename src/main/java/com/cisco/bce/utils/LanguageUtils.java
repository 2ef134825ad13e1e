/*
 * Turns a language and country pair into a display name using two index-aligned string-array
 * resources.
 */
package com.cisco.bce.utils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import java.util.HashMap;

public class LanguageUtils {
   public static String getLanguageName(String language, String country) {
      String[] codes = ApplicationContext.getInstance().getResources().getStringArray(R.array.languages_codes);
      String[] names = ApplicationContext.getInstance().getResources().getStringArray(R.array.languages_names);
      HashMap namesByCode = new HashMap();

      int i;
      // Entries are paired by index up to the shorter array, so extra entries are ignored; a
      // repeated code keeps the later name.
      for(i = 0; i < Math.min(codes.length, names.length); ++i) {
         namesByCode.put(codes[i], names[i]);
      }

      String code;
      if (!country.isEmpty()) {
         // Tries the combined key first: "pt" with "BR" looks up "pt_BR", then falls back to "pt".
         // The result is null if neither key exists.
         code = language + "_" + country;
      } else {
         code = language;
      }

      String name = (String)namesByCode.get(code);
      code = name;
      if (name == null) {
         code = (String)namesByCode.get(language);
      }

      return code;
   }
}
