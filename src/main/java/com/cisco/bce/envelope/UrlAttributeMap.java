/*
 * Maps HTML tag names to the attribute that carries their URL: src for img and script, href for
 * link and a.
 */
package com.cisco.bce.envelope;

import java.util.HashMap;

final class UrlAttributeMap
        extends HashMap
{
  UrlAttributeMap()
  {
    put("img", "src");
    put("link", "href");
    put("script", "src");
    put("a", "href");
  }
}
