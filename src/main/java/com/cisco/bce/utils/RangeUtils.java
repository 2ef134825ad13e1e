/*
 * Reports whether a value lies in an inclusive range, with both ends counting.
 */
package com.cisco.bce.utils;

public class RangeUtils {
   public static boolean isInRange(int value, int min, int max) {
      boolean inRange;
      if (min <= value && value <= max) {
         inRange = true;
      } else {
         inRange = false;
      }

      return inRange;
   }
}
