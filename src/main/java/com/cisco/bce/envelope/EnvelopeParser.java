/*
 * Extracts values from an envelope page's text with precompiled regular expressions: the delivered
 * timestamp as epoch milliseconds, the forgot-password URL, and which reply, reply-all and forward
 * actions the page offers. The static block builds the patterns once and they are shared. Each
 * public method runs its own matcher, so calls are independent and need no particular order.
 */
package com.cisco.bce.envelope;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class EnvelopeParser
{
  public static final int DATA_ELEMENTS_QTY = 3;
  
  private static final Pattern sDeliveredDatePattern;
  private static final Pattern sForgotPasswordUrlPattern;
  private static final Pattern sReplyAllowedPattern;
  private static final Pattern sReplyAllAllowedrPattern;
  private static final Pattern sForwardAllowedPattern;
  
  // Zone names already in GMT form are kept; HKT maps to GMT+0800, anything else to GMT
  private String convertTimeZone(String paramString)
  {
    if (paramString.contains("GMT")) {
      return paramString;
    }
    if (paramString.equals("HKT")) {
      return "GMT+0800";
    }
    return "GMT";
  }
  
  /**
   * Returns the first capture group of the first match, XML-unescaped, or an empty string when the
   * pattern does not match.
   */
  private String parseForData(Pattern paramPattern, String paramString)
  {
    Matcher localMatcher = paramPattern.matcher(paramString);
    String str = "";
    if (localMatcher.find())
    {
      char[] arrayOfChar = localMatcher.group(1).toCharArray();
      str = String.copyValueOf(arrayOfChar);
      str = StringEscapeUtils.unescapeXml(str);
    }
    return str;
  }
  
  public long parseForDeliveredTimestamp(String paramString)
    throws Exception
  {
    Date localDate = null;
    Matcher localMatcher = sDeliveredDatePattern.matcher(paramString);
    String str1 = "";
    String str2 = null;
    // Joins all capture groups with single spaces; for example, groups "March 5, 2014" and
    // "3:04:05 PM HKT" give "March 5, 2014 3:04:05 PM HKT".
    if (localMatcher.find()) {
      for (int i = 1; i <= localMatcher.groupCount(); i++)
      {
        str1 = str1 + localMatcher.group(i);
        if ((localMatcher.groupCount() > 1) && (i < localMatcher.groupCount())) {
          str1 = str1 + " ";
        }
        // The zone token is the first run of three word characters in any group after the first,
        // which skips the date group whose four-digit year would match; in the example the hour,
        // minute, second and AM/PM parts are at most two characters, so "HKT" is found.
        if ((str2 == null) && (i > 1))
        {
          Matcher localMatcher2 = Pattern.compile("\\w\\w\\w").matcher(localMatcher.group(i));
          if (localMatcher2.find()) {
            str2 = localMatcher2.group();
          }
        }
      }
    }
    DateFormat localDateFormat = DateUtils.getDateFormat("MMMM d, yyyy h:mm:ss a Z");
    if (str2 != null)
    {
      // Replaces the token with its GMT form, turning the example into "... PM GMT+0800", and sets
      // that zone on the primary format.
      String str3 = convertTimeZone(str2);
      str1 = str1.replaceAll(str2, str3);
      TimeZone localTimeZone = TimeZone.getTimeZone(str3);
      if (localTimeZone != null) {
        localDateFormat.setTimeZone(localTimeZone);
      }
    }
    ApplicationContext.getAppComponent().debug(EnvelopeParser.class.getName() + " Date candidate: " + str1);
    if (str1 != null) {
      // Tries the full pattern, then one without seconds, AM/PM and zone, then a numeric month/day
      // form; if the last also fails its ParseException propagates, which is what happens when the
      // page had no timestamp and the candidate is empty.
      try
      {
        localDate = localDateFormat.parse(str1);
      }
      catch (Exception localException1)
      {
        DateFormat localDateFormat2 = DateUtils.getDateFormat("MMMM d, yyyy h:mm");
        try
        {
          localDate = localDateFormat2.parse(str1);
        }
        catch (Exception localException2)
        {
          localDate = DateUtils.getDateFormat("MM/dd/yyyy HH:mm:ss").parse(str1);
        }
      }
    }
    return localDate.getTime();
  }
  
  public String parseForForgotPasswordUrl(String paramString)
  {
    return parseForData(sForgotPasswordUrlPattern, paramString);
  }
  
  /**
   * Each flag is set only when its marker text appears anywhere in the page; the others stay
   * false.
   */
  public MessageBar parseForMessageBar(String paramString)
  {
    MessageBar$Builder localBuilder = new MessageBar$Builder();
    if (sReplyAllowedPattern.matcher(paramString).find()) {
      localBuilder.setReplyAllowed(true);
    }
    if (sReplyAllAllowedrPattern.matcher(paramString).find()) {
      localBuilder.setReplyAllAllowed(true);
    }
    if (sForwardAllowedPattern.matcher(paramString).find()) {
      localBuilder.setForwardAllowed(true);
    }
    return localBuilder.create();
  }
  
  static
  {
    sDeliveredDatePattern = Pattern.compile("\\\\x3cspan class=timestamp\\\\x3e(.*?)'\\+'\\\\x3cbr\\\\x3e(.*?)\\\\x3c");
    // Flag 32 is Pattern.DOTALL, so the lazy gap may span line breaks between the field name and
    // its value.
    sForgotPasswordUrlPattern = Pattern.compile("name=pswdForgotURL.*?value=\"(.+?)\"", 32);
    sReplyAllowedPattern = Pattern.compile("id=Reply-bottom");
    sReplyAllAllowedrPattern = Pattern.compile("value=\"ReplyAll\"");
    sForwardAllowedPattern = Pattern.compile("value=\"Forward\"");
  }
}
