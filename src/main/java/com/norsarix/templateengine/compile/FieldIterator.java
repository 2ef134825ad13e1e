package com.norsarix.templateengine.compile;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator which exposes the value of a field as a simple one-time
 * iterator. This is used when a field other than a Collection is
 * iterated upon, so the iterator yields only zero (if the value is
 * <code>null</code>) or one (in the general case, the value is coerced
 * into a string using its <code>toString()</code> method) element.
 */
class FieldIterator implements Iterator
{
  private final ForNode owner;

  /**
   * The field value as it was initially, not coerced to a String.
   */
  private final Object initialValue;

  /**
   * The current state of the iterator. Reference to the String we're
   * returning, or <code>null</code> if iteration has completed.
   */
  Object current;

  /**
   * @param initialValue field value as it was initially, not coerced
   * to a String
   */
  FieldIterator(ForNode owner, Object initialValue)
  {
    this.owner = owner;
    this.initialValue = initialValue;
    // A null value yields no elements, and any other value yields its string form exactly once.
    this.current = (initialValue == null ? initialValue : initialValue.toString());
  }

  @Override
  public boolean hasNext()
  {
    return current != null;
  }

  @Override
  public Object next()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException();
    }
    else
    {
      try
      {
	return current;
      }
      finally
      {
	// Clearing current after the value is returned makes a second call to next throw
	// NoSuchElementException.
	current = null;
      }
    }
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException();
  }

}

// end of FieldIterator.java
