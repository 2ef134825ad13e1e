/*
 * Reads typed values from a map of string parameters and builds maps from flat key/value arrays.
 * getString treats a value without contents as missing and returns the default. getInt builds on
 * getRequiredInt and turns any failure, such as a missing key or a non-number, into the default.
 */
package com.norsarix.util;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {

  public static int getInt (Map map, String key, int defVal)
  {
    try {
      return getRequiredInt (map, key);
    } catch (Exception x) {
      return defVal;
    }
  }

  public static String getString (Map map, String key)
  {
    return getString (map, key, null);
  }

  public static String getString (Map map, String key, String defVal)
  {
    // A value that is not a String throws here. getInt catches that and returns its default.
    String s = (String) map.get (key);
    return !StringConversion.hasContents (s) ? defVal : s;
  }

  public static Map putPairs (Map dest, Object[] values)
  {
    int len = values.length;
    checkPairCount (values);
    if (dest == null)
      {
	// Sized from the pair count. For 6 values (3 pairs), this is (3 * 4 + 2) / 3 = 4.
	dest = new HashMap ((values.length / 2 * 4 + 2) / 3);
      }
    // Values alternate key, value. A repeated key keeps its later value.
    for (int i = 0; i < len; i += 2)
      {
	dest.put (values[i], values[i + 1]);
      }
    return dest;
  }

  public static Map toMap (Object[] values)
  {
    return putPairs (null, values);
  }

  public static int getRequiredInt (Map map, String key)
  {
    String s = getString (map, key);
    if (StringConversion.isEmpty (s))
      {
	throw
	  new NumberFormatException ("Invalid value for integer parameter"
				     + " \"" + key + "\"");
      }
    return Integer.parseInt (s);
  }

  private static void checkPairCount (Object[] pairs)
  {
    if ((pairs.length & 1) != 0)
      {
	throw new IllegalArgumentException ("Values has an odd number" +
					    " of elements");
      }
  }

}
