package com.norsarix.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Creates an {@link java.util.Iterator} that jumps through an underlying
 * {@link java.util.Iterator} based upon the positions in an
 * {@link com.norsarix.sequence.IntSequence}.
 * For example: given an iterating with elements
 * [A, B, C, D, E, F, G, H] if you provided an
 * {@link com.norsarix.sequence.IntSequence} of [1..8:3] then this iterator would
 * iterate through [B, E, H]. Much like an underlying {@link java.util.List} would
 * if it had a offset and limit defined using the
 * {@link java.util.List#subList(int,int)} method.
 *
 **/
public class SubsequenceIterator implements Iterator {

  private Iterator iterator;
  private IntSequence sequence;
  private boolean hasMore;
  private int count = 0;
  private Object current;

  /**
   * Create an iterator that traverses the sequence of offsets contained
   * in <code>sequence</code> through another
   * {@link java.util.Iterator}. Each retreived object will be returned.
   *
   * @param iterator an <code> Iterator </code> through which to iterate.
   * @param sequence An <code> IntSequence </code> specifying the bounded
   *        range and intervals to traverse.
   */
  public SubsequenceIterator(Iterator iterator, IntSequence sequence) {
    if(sequence.getStart() < 0) {
      throw new IllegalArgumentException("sequence start must be non-negative");
    } else if(sequence.getLimit() < 0) {
      throw new IllegalArgumentException("sequence limit must be non-negative");
    } else if(sequence.getIncrement() < 1) {
      throw new IllegalArgumentException("sequence increment must be positive");
    } else if(sequence.getLimit() < sequence.getStart()) {
      throw new IllegalArgumentException("sequence start must be less then or equal to sequence limit");
    }

    this.iterator = iterator;
    this.sequence = sequence;
    advance();
  }

  /**
   * Reads the underlying iterator up to the next requested position. count is the number of
   * elements consumed so far, so position p is reached after p+1 reads.
   */
  private void advance() {
    hasMore = false;
    if(sequence.hasNext() && iterator.hasNext()) {
      // Positions must rise; a position already passed matches at once on the next element read.
      int current = sequence.nextInt();
      // Skip ahead until the requested position is reached or the iterator runs out.
      do {
        this.current = iterator.next();
      } while(count++ < current && iterator.hasNext());
      // count only exceeds current when the element at that position was actually read; running
      // out earlier ends the iteration.
      if(count > current){
        hasMore = true;
      } // otherwise we know there are no more matches in iterator
    }
  }


  /**
   * Do we have more elements?
   *
   * @return <code> true </code> if there are elements left
   */
  public boolean hasNext() {
    return hasMore;
  }

  /**
   * Fetch the next element.
   *
   * @return The next element.
   * @exception NoSuchElementException if there are no more elements to fetch.
   */
  public Object next()
  {
    if(!hasMore){
        throw new NoSuchElementException();
    }
    // The element is returned before the next one is fetched, so the underlying iterator always
    // stays one match ahead.
    try{
      return current;
    }
    finally{
      advance();
    }
  }

  /**
   * This method is not supported by an iterator derived from an
   * {@link java.util.Iterator}.
   */
  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  public String toString() {
    return iterator + "[" + sequence + "]";
  }
}
