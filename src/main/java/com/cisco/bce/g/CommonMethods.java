/*
 * Static helpers used across the app: error and version strings from Android resources and the
 * package manager, literal string splitting and replacement, HTML-to-plain-text conversion,
 * duration parsing, baseline config seeding and a low-memory check. The only shared state is
 * logTag, which is prepended to some log messages. Several methods catch their failures, report a
 * full stack trace through the app component's onMessage, and return an empty or fallback string
 * instead of throwing. htmlToText is built on replaceAll and replaceExceptInPre, and
 * parseDurationToMinutes on splitTokens.
 */
package com.cisco.bce.g;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.html.HtmlRemover;
import com.cisco.bce.html.SimpleHtmlRemover;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.util.StringConversion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang.exception.ExceptionUtils;

public class CommonMethods {
  static String logTag;

  /**
   * Looks up a string resource named "PostX_ErrorMessage_" plus the code, e.g. 12 →
   * "PostX_ErrorMessage_12". A missing name makes getIdentifier return 0 and getString throw, so
   * the catch returns a generic message carrying the code.
   */
  public static String getPostXErrorMessage(int postxError) {
    String str = "";
    try {
      Context ctx = ApplicationContext.getInstance();
      int id = ctx.getResources().getIdentifier("PostX_ErrorMessage_" + postxError, "string", "com.cisco.bce");
      str = ApplicationContext.getInstance().getString(id);
    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage(logTag + "getPostXErrorByStatusCode: " + ExceptionUtils.getFullStackTrace(e));
      str = "An error occurred while working on the request. Error code:" + postxError;
    }
    return str;
  }


  public static String getAppVersion(Context ctx) {
    String version = "";
    try {
      PackageManager manager = ctx.getPackageManager();
      PackageInfo info = manager.getPackageInfo(
              ctx.getPackageName().toString(), 0);
      version = info.versionName;
    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage("CommonMethods.getAppVersion: " + ExceptionUtils.getFullStackTrace(e));
    }
    return version;
  }

  /**
   * Returns "" when the package lookup fails; getClientType builds on this result.
   */
  public static String getAppVersionName(PackageManager pm, String packageName) {
    String versionName = "";

    try {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      versionName = packageInfo.versionName;

    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage(logTag + "getAppVersionName: " + ExceptionUtils.getFullStackTrace(e));
    }
    return versionName;
  }

  /**
   * Literal, non-regex replacement of every non-overlapping match, scanning left to right and
   * resuming after each match so inserted text is never rescanned. Example: replaceAll("aaa",
   * "aa", "b") appends "b", resumes at 2, finds nothing, then appends the remaining "a" → "ba".
   */
  public static String replaceAll(String text, String token, String replacement) {
    StringBuffer ret = new StringBuffer();
    int lastIndex = 0;
    int oldLenIndex = 0;
    int index = text.indexOf(token);
    oldLenIndex = token.length();

    while (index != -1) {
      ret.append(text.substring(lastIndex, index)).append(replacement);
      lastIndex = index + oldLenIndex;
      index = text.indexOf(token, lastIndex);
    }

    ret.append(text.substring(lastIndex, text.length()));
    return ret.toString();
  }

  public static void ensureConfigDirectory() {
    File configFolder = new File(AppPaths.v3ConfigDir);
    if(!configFolder.exists()) configFolder.mkdirs();
  }

  /**
   * A successful getObject means the "base_config" entry already exists and nothing is written. An
   * IOException from it is taken as "missing" and triggers a copy of the bundled asset.
   */
  public static void copyBaselineConfig(Context context, ContentStorage cstore) throws IOException {
    Uri uri = UriBuilder.configUri("base_config");
    ByteArrayOutputStream out = null;
    InputStream rawRes = null;
    try {
      cstore.getObject(uri);
    } catch (IOException e) {
      try{
        out = new ByteArrayOutputStream();
        rawRes = context.getAssets().open("config/" + "bce_baseline.properties.xml".toLowerCase(Locale.US));
        byte[] buffer = new byte[8192];
        int chunk = 0;
        while ((chunk = rawRes.read(buffer)) > 0) {
          out.write(buffer, 0, chunk);
        }
        // The whole asset is buffered in memory and stored with one putObject. An IOException here
        // propagates to the caller after the finally block closes both streams.
        cstore.putObject(uri, out.toByteArray());
      } finally {
        if(rawRes != null) rawRes.close();
        if(out != null) out.close();
      }
    }
  }

  public static void logMessage(String data) {
    System.out.println(data);
  }

  /**
   * Example headroom: free 4 MB, max 64 MB, total 48 MB, native 10 MB, external 0 → 4 + 16 − 10 =
   * 10 MB, compared against memoryCritical in bytes.
   */
  public static boolean isLowMemory(Context act, long memoryCritical) {
    ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
    // Provide a MemoryInfo instance to get the system memory details
    MemoryInfo memoryInfo = new MemoryInfo();
    // Load a memory snapshot into the memory info instance
    activityManager.getMemoryInfo(memoryInfo);
    // Native allocations in use by the application on the native heap and outside of it
    long nativeHeapSize = android.os.Debug.getNativeHeapAllocatedSize();
    long nativeExHeapSize = android.os.Debug.getGlobalExternalAllocSize();
    // Free memory still available to the VM heap, less the native allocations
    long freeSize = Runtime.getRuntime().freeMemory() + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory())
            - nativeHeapSize - nativeExHeapSize;
    // Low when the system reports low memory or the free memory falls below the threshold
    if (memoryInfo.lowMemory || freeSize < memoryCritical)
      return true;
    else
      return false;
  }

  /**
   * Delimited text will be separated into tokens
   *
   * @param text      delimited text
   * @param delimiter separator character
   * @param isGetEmptyValue whether empty tokens are kept
   * @return array of tokens
   */
  public static final String[] splitTokens(final String text, final char delimiter, boolean isGetEmptyValue) {
    final Vector nodes = new Vector();
    int index = text.indexOf(delimiter);
    int lastNdx = 0;

    // With ',': "a,,b" gives ["a","","b"] when empties are kept and ["a","b"] otherwise. A
    // trailing delimiter adds no empty last token in either mode. Text with no delimiter is one
    // token, or an empty array if it is "" and empties are dropped.
    if (index != -1) {
      while (index != -1) {
        final String value = text.substring(lastNdx, index);
        if (isGetEmptyValue || value.length() > 0)
          nodes.addElement(value);
        lastNdx = index + 1;
        index = text.indexOf(delimiter, lastNdx);
      }
      if (lastNdx != text.length()) {
        final String value = text.substring(lastNdx);
        if (isGetEmptyValue || value.length() > 0)
          nodes.addElement(value);
      }
    } else {
      if (isGetEmptyValue || text.length() > 0)
        nodes.addElement(text);
    }

    String result[] = new String[nodes.size()];
    nodes.copyInto(result);
    return result;
  }

  /**
   * Reads only the first line of the version file. Returns "" when the file is absent, empty
   * (readLine gives null) or unreadable.
   */
  public static String getStoredAppVersion() {
    String version = "";
    BufferedReader reader = null;
    try {
      File file = new File(AppPaths.v3Root + "/bce_config/version");
      if (!file.exists())
        return "";
      reader = new BufferedReader(new FileReader(file));
      // read one line
      version = reader.readLine();
    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage("CommonMethods.getStoredAppVersion: " + ExceptionUtils.getFullStackTrace(e));
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    return version == null ? "" : version;
  }

  /**
   * Turns the last dot of the version into a colon and reparses the last part as an integer, e.g.
   * "3.1.05" → "And BCE 3.1:5". A version with no dot after position 0 is used as is. A
   * non-numeric last part throws inside the try, so "" is returned.
   */
  public static String getClientType(PackageManager pm, String packageName) {
    String clientType = "";
    try {
      String versionName = getAppVersionName(pm, packageName);
      int dotIndex = versionName.lastIndexOf(".");
      if (dotIndex > 0) {
        versionName = versionName.substring(0, dotIndex) + ":" + Integer.valueOf(versionName.substring(dotIndex + 1)).toString();
      }

      clientType = "And BCE " + versionName;

    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage(logTag + "setClientType: " + ExceptionUtils.getFullStackTrace(e));
    }

    return clientType;
  }

  /**
   * Example: "<p>Hi</p><br>x" becomes "\r\n<p>Hi</p>\r\n\r\nx" after the line-break passes, and
   * "\r\nHi\r\n\r\nx" once tags are stripped.
   */
  public static String htmlToText(String srcHtml) {
    //remove \n, \r and \t
    if (srcHtml.indexOf("<pre") > 0){
        srcHtml = replaceExceptInPre(srcHtml, "\n", "");
        srcHtml = replaceExceptInPre(srcHtml, "\r", "");
        srcHtml = replaceExceptInPre(srcHtml, "\t", "");
    }
    else{
      while (srcHtml.indexOf("\n") > 0)
        srcHtml = replaceAll(srcHtml, "\n", "");
      while(srcHtml.indexOf("\r") > 0)
        srcHtml = replaceAll(srcHtml, "\r", "");
      while (srcHtml.indexOf("\t") > 0)
        srcHtml = replaceAll(srcHtml, "\t", "");

    }

    //change div tag to new line
    srcHtml = replaceAll(srcHtml, "</div>", "</div>\r\n");

    //change open html tag <br> to new line
    srcHtml = replaceAll(srcHtml, "<br>", "\r\n");


    //change <br/> tag to new line
    srcHtml = replaceAll(srcHtml, "<br/>", "\r\n");


    //start header tag on a new line
    srcHtml = replaceAll(srcHtml, "<h", "\r\n<h");

    //change blockquote to new line
    srcHtml = replaceAll(srcHtml, "<blockquote>", "\r\n<blockquote>");

    //change valid li to new line
    srcHtml = replaceAll(srcHtml, "<li>", "\r\n<li>");

    //change p tag to new line
    srcHtml = replaceAll(srcHtml, "</p>", "</p>\r\n");
    srcHtml = replaceAll(srcHtml, "<p", "\r\n<p");

    // A paragraph right after </p> has now gained two CRLFs. This loop collapses them, e.g.
    // "</p>\r\n\r\n<p" → "</p>\r\n<p".
    while (srcHtml.indexOf("\r\n\r\n<p") > 0) {
      srcHtml = replaceAll(srcHtml, "\r\n\r\n<p", "\r\n<p");
    }

    //change tr to new line
    srcHtml = replaceAll(srcHtml, "<tr", "\r\n<tr");

    srcHtml = replaceAll(srcHtml, "&nbsp;", "");

    //remove comment
    HtmlRemover remover = new SimpleHtmlRemover();
    srcHtml = remover.removeTag(srcHtml, HtmlRemover.Tag.COMMENT);

    StringBuffer dest = new StringBuffer();

    //remove the title tag content and string
    if (srcHtml.indexOf("<title>") != -1 && srcHtml.indexOf("</title>") != -1) {
      // Removes every occurrence of the title text anywhere in the document, not only inside the
      // title element; an empty title skips this step.
      String val = srcHtml.substring(srcHtml.indexOf("<title>") + 7, srcHtml.indexOf("</title>"));
      if (val.length() > 0)
        srcHtml = replaceAll(srcHtml, val, "");
      srcHtml = replaceAll(srcHtml, "<title>", "");
      srcHtml = replaceAll(srcHtml, "</title>", "");
    }

    char[] chars = srcHtml.toCharArray();// 提取HTML中的每一个字符
    boolean isTag = false;//是否存在标签定义

    for (int i = 0; i < srcHtml.length(); i++) {
      if (chars[i] == '<') {
        isTag = true;
      }

      if (chars[i] == '>') {
        chars[i] = 0;//过滤掉消除过标记位的字符
        isTag = false;
      }

      // A '>' outside a tag is dropped as well, and so is U+FEFF (65279).
      if (!isTag && chars[i] != 0 && chars[i] != 65279) {
        dest.append(chars[i]);
      }

    }

    return StringConversion.HTMLUnescape(dest.toString());//将转义字符转成对应的符号并返回，即&#39;转成'
  }

  /**
   * Like replaceAll, but matches inside a <pre>...</pre> block keep their token. Whether a match
   * is inside is judged from the output built so far. While outside, it searches ret for "<pre"
   * from searchFrom. Once inside, it searches for "</pre>" after that start, and on finding it
   * leaves the block and moves searchFrom past it (6 is the length of "</pre>").
   */
  public static String replaceExceptInPre(String text, String token, String replacement) {
    StringBuffer ret = new StringBuffer();
    int lastIndex = 0;
    int index = text.indexOf(token);
    int oldLenIndex = token.length();
    int preindex = -1;
    int searchFrom = 0;

    while (index != -1) {
        if(preindex == -1) {
          preindex = ret.indexOf("<pre", searchFrom);
        } else {
          int closeindex = ret.indexOf("</pre>", preindex);
          if(closeindex > 0) {
            preindex = -1;
            searchFrom = closeindex + 6;
          }
        }

        if (preindex > -1) {
          ret.append(text.substring(lastIndex, index)).append(token);
        }else{
          ret.append(text.substring(lastIndex, index)).append(replacement);
        }
        lastIndex = index + oldLenIndex;
        index = text.indexOf(token, lastIndex);
    }

    ret.append(text.substring(lastIndex, text.length()));
    return ret.toString();
  }



  /**
   * Examples: "1:30" → 90; "1:30:45" → 90, because integer division drops the seconds; "45" alone
   * is minutes; any other token count gives 0. A token that fails to parse is logged and leaves
   * itself and later fields at 0, e.g. "2:x" → 120.
   */
  public static int parseDurationToMinutes(String duration) {
    String[] timeZone = CommonMethods.splitTokens(duration, ':', true);
    long hour = 0;
    long min = 0;
    long second = 0;

    try {
      if (timeZone.length == 3) {
        hour = Long.parseLong(timeZone[0]);
        min = Long.parseLong(timeZone[1]);
        second = Long.parseLong(timeZone[2]);
      } else if (timeZone.length == 2) {
        hour = Long.parseLong(timeZone[0]);
        min = Long.parseLong(timeZone[1]);
      } else if (timeZone.length == 1) {
        min = Long.parseLong(timeZone[0]);
      }
    } catch (Exception e) {
      ApplicationContext.getAppComponent().onMessage(logTag + "getDurationInMinutesFromHours: " + ExceptionUtils.getFullStackTrace(e));
    }
    long durationInMinute = (hour * 1000 * 60 * 60 + min * 1000 * 60 + second * 1000) / (1000 * 60);
    return (int) durationInMinute;
  }


  /**
   * Unlike the other getters, this one does not catch a failed resource lookup.
   */
  public static String getSdkVersion() {
    String sdkVersion = "";
    sdkVersion = ApplicationContext.getInstance().getResources().getString(R.string.PostX_SDK_Version);
    return sdkVersion;
  }
}
