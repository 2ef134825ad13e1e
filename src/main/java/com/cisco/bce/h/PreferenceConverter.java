/*
 * Converts encryption preference values between their stored form and the strings used in requests
 * and configs. It normalizes numbers, booleans and security levels, turns durations given as days,
 * hours:minutes or milliseconds into minutes or milliseconds, and checks numeric ranges. Every
 * method is static, and key names come from the resources passed in.
 */
package com.cisco.bce.h;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.resources.StringResources;

public class PreferenceConverter {

  /**
   * Null falls back to defaultValue. A non-integer string, chosen or default, throws
   * NumberFormatException.
   */
  public static int parseIntOrDefault(String value, String defaultValue){
    return Integer.parseInt(value == null ? defaultValue : value);
  }

  /**
   * Only "true" in any case, or "1", gives true; anything else, such as "yes", gives false.
   */
  public static boolean parseBooleanOrDefault(String value, String defaultValue){
    if(value == null) value = defaultValue;
    return (value.equalsIgnoreCase("true") || value.equals("1")) ? true : false;
  }

  public static long parseLongOrDefault(String value, String defaultValue){
    return Long.parseLong(value == null ? defaultValue : value);
  }

  /**
   * When support_readby is "0" or unset, the read-by field and its default display are marked
   * "hidden". Otherwise the bundle comes back empty.
   */
  public static Bundle buildReadbyBundle(SharedPreferences prefs, Resources resources) {
    Bundle readbyBundle = new Bundle();
    if (prefs.getString(resources.getString(R.string.prefkey_support_readby), "0").equals("0")) {
      readbyBundle.putString(resources.getString(R.string.prefkey_readby) + "@display", "hidden");
      readbyBundle.putString(resources.getString(R.string.prefkey_default_readby_display), "hidden");
    }
    if (prefs.getString(resources.getString(R.string.prefkey_support_recall), "0").equals("0")) {
    }
    return readbyBundle;
  }

  /**
   * The cache-password value is cast to Long, so it must be stored as a long. The message-security
   * level is mapped through Priority.levelToValue, and any other value uses toString.
   */
  public static String serializePref(StringResources resources, String key, Object wtf) {
    if (key.equals(resources.getString(R.string.prefkey_cache_password))
            || key.equals(R.string.prefkey_cache_envelope_duration)) {
      return String.valueOf(((Long) wtf).longValue());
    } else if (key.equals(resources.getString(R.string.prefkey_message_security))) {
      return Priority.levelToValue(wtf.toString());
    } else {
      return wtf.toString();
    }
  }

  /**
   * Expiration and read-by are converted to minutes, then milliseconds, e.g. "+2" → 2880 →
   * "172800000". Cache durations are reparsed, e.g. "007" → "7". The reply and receipt flags
   * become "true"/"false". Security level (default 10) becomes a spinner label via the Priority
   * ordinal.
   */
  public static String normalizePrefValue(StringResources resources, String prefKey, String prefValue) {
    String newVal;
    if (prefKey.equals(resources.getString(R.string.prefkey_default_expiration))
            || prefKey.equals(resources.getString(R.string.prefkey_default_readby))) {
      newVal = String.valueOf(Long.parseLong(prefValue = toMinutes(prefValue, resources.getString(R.string.pref_dv_expiration))) * 60 * 1000);
      return newVal;
    } else if (prefKey.equals(resources.getString(R.string.prefkey_cache_password))
            || prefKey.equals(resources.getString(R.string.prefkey_cache_envelope_duration))) {
      newVal = String.valueOf(Long.parseLong(prefValue));
      return newVal;
    } else if (prefKey.equals(resources.getString(R.string.prefkey_request_read_receipt))
            || prefKey.equals(resources.getString(R.string.prefkey_allow_reply))
            || prefKey.equals(resources.getString(R.string.prefkey_allow_reply_all))
            || prefKey.equals(resources.getString(R.string.prefkey_allow_forward))) {
      newVal = String.valueOf(parseBooleanOrDefault(prefValue, resources.getString(R.string.pref_dv_allow_reply)));
      return newVal;
    } else if (prefKey.equals(resources.getString(R.string.prefkey_message_security))) {
      int pValue = parseIntOrDefault(prefValue, String.valueOf(10));
      String[] levels = resources.getStringArray2(R.array.spinner_security_levels);
      newVal = levels[Priority.fromValue(pValue).ordinal()];
    } else if (prefKey.equals(resources.getString(R.string.prefkey_cache_envelope_size))) {
      newVal = String.valueOf(parseLongOrDefault(prefValue, resources.getString(R.string.pref_dv_cache_envelope_size)));
    } else {
      newVal = prefValue;
    }
    return newVal;
  }

  /**
   * Accepts "+N" days, or "0": "+3" → 3 × 86,400,000 = "259200000". Null or a plain non-zero
   * number throws the invalid-duration Exception, and non-numeric text without '+' throws
   * NumberFormatException.
   */
  public static String parseDaysToMillis(String days) throws Exception {
    final String errorDurationParseInvalid = "An error occurred while applying setting: Invalid duration";
    if (days != null && (days.contains("+") || Integer.parseInt(days) == 0)) {
      String day = days;
      boolean accumModifier;
      if (accumModifier = days.startsWith("+"))
        day = days.substring(1);
      long accum = Long.valueOf(day) * 24 * 60 * 60 * 1000;
      return String.valueOf(accum);
    } else {
      throw new Exception(errorDurationParseInvalid);
    }
  }

  /**
   * True when the value lies in [min, max] inclusive or is -1, e.g. ("5","10","1") and
   * ("-1","10","1"). Any null gives false, and a non-integer throws NumberFormatException.
   */
  public static boolean isInRange(String propertyValue, String maxNumber, String minNumber) {
    if (propertyValue != null && maxNumber != null && minNumber != null
            && ((Integer.valueOf(propertyValue) >= Integer.valueOf(minNumber)
            && Integer.valueOf(propertyValue) <= Integer.valueOf(maxNumber))
            || Integer.valueOf(propertyValue) == -1)) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Converts a duration to minutes. A value starting with '+' is a number of days,
   * or hours:minutes[:seconds] when it contains ':'; any other value is taken as milliseconds.
   *
   * @param duration duration to convert
   * @param defaultDuration used when duration is null
   */
  public static String toMinutes(String duration, String defaultDuration) {
    // Examples: "+1:30" → 90, "+2" → 2880, and "5400000" → 90.
    String in = duration == null ? defaultDuration : duration;
    String ret;
    if (in.startsWith("+")) {
      String udur = new String(in.substring(1).toCharArray());
      String dur;
      if (udur.contains(":"))
        dur = String.valueOf(CommonMethods.parseDurationToMinutes(udur));
      else
        dur = String.valueOf(Long.parseLong(udur) * 24 * 60);
      ret = dur;
    } else {
      // Integer division drops partial minutes, e.g. "90000" → "1".
      String dur = String.valueOf(Long.parseLong(in) / (1000 * 60));
      ret = dur;
    }
    return ret;
  }

}
