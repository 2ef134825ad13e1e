/*
 * An Iterator that can also return, and test for, its current element.
 */
package com.norsarix.util;

import java.util.Iterator;

  public interface PeekIterator extends Iterator
  {
    public Object current();

    public boolean hasCurrent();
  }
