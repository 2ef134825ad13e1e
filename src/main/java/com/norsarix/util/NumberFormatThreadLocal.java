/*
 * Supplies each thread its own US-locale NumberFormat with grouping off, so a comma ends a number.
 */
package com.norsarix.util;

import java.text.NumberFormat;
import java.util.Locale;

final class NumberFormatThreadLocal extends ThreadLocal
{
  @Override
  protected synchronized Object initialValue ()
  {
    NumberFormat nf = NumberFormat.getInstance (Locale.US);
    nf.setGroupingUsed (false);
    return nf;
  }
}
