package com.norsarix.util;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Takes a map of string & other objects and turns them into a string.
 */
public class MapSerializer {

  private static final Logger log = Logger.getLogger(MapSerializer.class);

  private static String separator = "|";

  // Each entry: key length|key, value count|, then each value as length|value. Null values are skipped.
  public static String encodeMap(Map in) {
    StringBuffer out = new StringBuffer();
    Iterator it = in.keySet().iterator();
    while(it.hasNext()) {
      String key = (String) it.next();
      Object value = in.get(key);
      if(value != null) {
        out.append(key.length());
        out.append(separator);
        out.append(key);
        if(value instanceof String[]) {
          String[] values = (String[]) value;
          int valuesLen = values.length;
          out.append(valuesLen);
          out.append(separator);
          for(int o=0; o<valuesLen; o++) {
            String oneValue = values[o].toString();
            out.append(oneValue.length());
            out.append(separator);
            out.append(oneValue);
          }
        } else {
          out.append(1);
          out.append(separator);
          out.append(value.toString().length());
          out.append(separator);
          out.append(value.toString());
        }
      }
    }
    return out.toString();
  }
}
