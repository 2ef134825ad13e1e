package com.norsarix.templateengine.compile;

import java.util.HashSet;

/**
 * The set of prepositions recognized by a for instruction.
 */
class PrepositionSet extends HashSet
{
  /**
   * Holds the owning loop and does not change which words are accepted.
   */
  private final ForNode owner;

  PrepositionSet(ForNode owner)
  {
    super();
    this.owner = owner;
    // These four words are the only valid prepositions; any other word is warned about and
    // ignored.
    add("in");
    add("from");
    add("to");
    add("by");
  }
}

// end of PrepositionSet.java
