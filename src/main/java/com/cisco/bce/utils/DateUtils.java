/*
 * Date and time formatting helpers built on SimpleDateFormat. Patterns are kept in static fields
 * that are set up when the class initializes. getDateFormat returns a new formatter copied from
 * one of the eight supported patterns. The other methods format the current moment or a
 * millisecond timestamp, and two of them follow the device's 12/24-hour system setting.
 */
package com.cisco.bce.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.cisco.bce.applicationController.ApplicationContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat"})
public class DateUtils {
   private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   // These fields are assigned in the static block at the end of the class. It runs during class
   // initialization, before any method can use them.
   private static SimpleDateFormat slashDateFormat;
   private static SimpleDateFormat timeFormat;
   private static SimpleDateFormat compactDateFormat;
   private static SimpleDateFormat yearTimeFormat;
   private static SimpleDateFormat longDateTimeZoneFormat;
   private static SimpleDateFormat longDateTimeFormat;
   private static SimpleDateFormat usDateTimeFormat;
   private static SimpleDateFormat rfcDateFormat;
   private static SimpleDateFormat shortDateTimeFormat;

   public static String getCurrentCompactDate() {
      Calendar calendar = Calendar.getInstance();
      // Eight digits, year then month then day with no separators, in the default time zone.
      return compactDateFormat.format(calendar.getTime());
   }

   public static String formatDateTime(long millis) {
      String formatted = "";

      try {
         // A new formatter is built on every call; if formatting throws, the error is printed and
         // "" is returned.
         formatted = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(millis));
      } catch (Exception e) {
         System.err.println(e.toString());
      }

      return formatted;
   }

   @SuppressLint({"SimpleDateFormat"})
   public static DateFormat getDateFormat(String pattern) throws Exception {
      SimpleDateFormat format;
      if (pattern.equals("yyyy-MM-dd HH:mm:ss")) {
         format = new SimpleDateFormat(dateTimeFormat.toPattern());
      } else if (pattern.equals("dd/MM/yyyy")) {
         format = new SimpleDateFormat(slashDateFormat.toPattern());
      } else if (pattern.equals("yyyy HH:mm")) {
         format = new SimpleDateFormat(yearTimeFormat.toPattern());
      } else if (pattern.equals("MMMM d, yyyy h:mm:ss a Z")) {
         // Patterns with month or day names or AM/PM are pinned to Locale.US, so the text stays
         // English whatever the device language.
         format = new SimpleDateFormat(longDateTimeZoneFormat.toPattern(), Locale.US);
      } else if (pattern.equals("MMMM d, yyyy h:mm")) {
         format = new SimpleDateFormat(longDateTimeFormat.toPattern(), Locale.US);
      } else if (pattern.equals("MM/dd/yyyy HH:mm:ss")) {
         format = new SimpleDateFormat(usDateTimeFormat.toPattern(), Locale.US);
      } else if (pattern.equals("MMM dd, yyyy HH:mm")) {
         // This pattern takes the device's current default locale instead.
         format = new SimpleDateFormat(shortDateTimeFormat.toPattern(), Locale.getDefault());
      } else {
         // The RFC-style pattern is the last accepted case; everything else fails here.
         if (!pattern.equals("EEE, d MMM yyyy HH:mm:ss Z")) {
            throw new Exception("Unknown date format");
         }

         format = new SimpleDateFormat(rfcDateFormat.toPattern(), Locale.US);
      }

      return format;
   }

   public static String getCurrentTime() {
      Calendar calendar = Calendar.getInstance();
      // The hh field uses the 12-hour clock and the pattern has no AM/PM marker, so 1:05:09 in the
      // morning and 1:05:09 in the afternoon both give "010509".
      return timeFormat.format(calendar.getTime());
   }

   public static String formatDateShort(long millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(millis);
      // Only the exact setting "24" selects 24-hour output; null (unset) or any other value gives
      // 12-hour output with a locale-dependent AM/PM marker. For example, 14:30 prints as "14:30"
      // or "02:30" plus the marker.
      String timeSetting = Settings.System.getString(ApplicationContext.getInstance().getContentResolver(), "time_12_24");
      Object format;
      if (timeSetting != null && timeSetting.equals("24")) {
         format = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
      } else {
         format = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault());
      }

      return ((SimpleDateFormat)format).format(calendar.getTime());
   }

   public static String formatDateTimeMultiline(long millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(millis);
      String timeSetting = Settings.System.getString(ApplicationContext.getInstance().getContentResolver(), "time_12_24");
      Object format;
      if (timeSetting != null && timeSetting.equals("24")) {
         // Same choice as formatDateShort, but the date and the time are split onto two lines by
         // the embedded newline.
         format = new SimpleDateFormat("MMM dd, yyyy\nHH:mm", Locale.getDefault());
      } else {
         format = new SimpleDateFormat("MMM dd, yyyy\nhh:mm a", Locale.getDefault());
      }

      return ((SimpleDateFormat)format).format(calendar.getTime());
   }

   static {
      // compactDateFormat and timeFormat serve only the current-date and current-time methods;
      // getDateFormat never returns them.
      compactDateFormat = new SimpleDateFormat("yyyyMMdd");
      timeFormat = new SimpleDateFormat("hhmmss");
      yearTimeFormat = new SimpleDateFormat("yyyy HH:mm");
      slashDateFormat = new SimpleDateFormat("dd/MM/yyyy");
      longDateTimeZoneFormat = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a Z", Locale.US);
      longDateTimeFormat = new SimpleDateFormat("MMMM d, yyyy h:mm", Locale.US);
      usDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
      // This field captures the default locale at class load, while getDateFormat re-reads
      // Locale.getDefault() when it copies the pattern.
      shortDateTimeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
      rfcDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
   }
}
