/*
 * Supplies each thread a reusable ParsePosition, starting at index zero.
 */
package com.norsarix.util;

import java.text.ParsePosition;

final class ParsePositionThreadLocal extends ThreadLocal
{
  @Override
  protected synchronized Object initialValue ()
  {
    return new ParsePosition (0);
  }
}
