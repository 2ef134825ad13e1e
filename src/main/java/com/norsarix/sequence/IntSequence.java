package com.norsarix.sequence;

import com.norsarix.util.PeekIterator;
import com.norsarix.util.Sequence;

import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * An implementation of the {@link Sequence} specifically for select
 * sequences of integer numbers.
 *
 **/
public class IntSequence implements PeekIterator, Sequence {
  /**
   * This accepts strings like "1..8:3", but nothing here uses it.
   */
  private static final Pattern rangePattern = Pattern.compile("^([-+]?\\d+|min|max)\\.\\.([-+]?\\d+|min|max)(?::([-+]?\\d+))?$");

  /**
   * Kept as a long so that adding increment past the int range can be detected instead of
   * wrapping.
   */
  private long current;
  private int start, limit, increment;
  private boolean hasMore;
  private boolean started = false;
  /**
   * Creates a new integer ranger starting at 0 and going to
   * {@link java.lang.Integer#MAX_VALUE} with an interval of 1.
   */
  public IntSequence() {
    this(0, Integer.MAX_VALUE, 1);
  }
  /**
   * Create a new integer sequence with the given range and increment.
   * @param min the start number
   * @param max the limit number
   * @param inc the default step in the sequence
   */
  public IntSequence(int min, int max, int inc) {
    start = min;
    limit = max;
    increment = inc;
    current = start;
    updateHasNext();
  }

  /**
   * The limit is exclusive: going up stops once current reaches limit, and going down stops once
   * current reaches or passes it downward. A zero increment produces an endless sequence while
   * start differs from limit.
   */
  protected void updateHasNext() {
      if(increment > 0){
          hasMore = (current >= limit) ? false : true;
      } else if(increment < 0){
          hasMore = (current <= limit) ? false : true;
      } else {
          if(start <= limit){
              hasMore = (current >= limit) ? false : true;
          } else {
              hasMore = (current <= limit) ? false : true;
          }
      }
  }


  /**
   * Return the next integer element of the sequence.
   * @return the next element.
   * @exception NoSuchElementException if there are no more elements to fetch.
   */
  public int nextInt() {
    if(!hasNext()){
        throw new NoSuchElementException();
    }
    return advanceInt();
  }

  /**
   * False once current has moved outside the int range, guarding the cast in advanceInt.
   */
  public boolean hasCurrent(){
      boolean hasCurrent = true;
      if(increment >= 0){
          if(current > Integer.MAX_VALUE){
              hasCurrent = false;
          }
      } else{
          if(current < Integer.MIN_VALUE){
              hasCurrent = false;
          }
      }
      return hasCurrent;
  }

  // Returns the current value and moves past it.
  public Object current(){
        return new Integer(advanceInt());
  }

  public int advanceInt(){
        if(!hasCurrent()){
            throw new NoSuchElementException();
        }
        try {
            // The finally block steps current after the return value has already been taken, so
            // the value before the increment is returned.
            return (int)current;
        } finally {
            current += increment;
            started = true;
            updateHasNext();
        }
  }

  public int getStart() { return start; }
  public int getLimit() { return limit; }
  public int getIncrement() { return increment; }

  // The iterator methods
  public boolean hasNext() {
    return hasMore;
  }
  public Object next() {
    return new Integer(nextInt());
  }
  public void remove() {
    throw new UnsupportedOperationException();
  }

  public String toString(){
    return start + ".." + limit + ":" + increment;
  }
}
