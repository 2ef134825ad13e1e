/*
 * Replaces every "/" in the string with the HTML entity "&#47;".
 */
package com.cisco.bce.h;

public class SlashEscaper {
  public static String escapeSlash(String str) {
    return str.replace("/", "&#47;");
  }
}
