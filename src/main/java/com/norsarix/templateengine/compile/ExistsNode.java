package com.norsarix.templateengine.compile;

import java.util.Map;

/**
 * An <code>__exists</code> or <code>__notexists</code> instruction.
 */
class ExistsNode extends TestToken implements JumpTarget
{

  /**
   * @param chars a reference to the char[] for the TextCompiler
   * containing this token
   * @param start the index of the first character of the
   * corresponding token in the chars array
   * @param end the index following the last character of the
   * corresponding token in the chars array
   * @param textStart the character position where the text part (after
   * the initial instruction word) starts
   * @param textEnd the character position where the text part (after
   * the initial instruction word) ends (exclusive)
   * @param trueTarget address of next node if condition succeeds, or
   * Integer.MIN_VALUE if to continue to the next node
   * @param falseTarget address of next node if condition fails, or
   * Integer.MIN_VALUE if to continue to the next node
   */
  public ExistsNode(char[] chars, int start, int end,
                    int textStart, int textEnd,
                    int trueTarget, int falseTarget)
  {
    super(chars, start, end, textStart, textEnd, trueTarget, falseTarget);
  }

  @Override
  public int render(StringBuffer out, Map locals, Map globals, int i)
  {
    String field = getText();
    // A key that is present but maps to null still counts as existing, because only containsKey is
    // checked.
    int target =
      (globals.containsKey(field) || locals.containsKey(field)
       ? trueTarget
       : falseTarget);
    // A target of Integer.MIN_VALUE means continue with the current address instead of jumping.
    return (target != Integer.MIN_VALUE ? target : i);
  }

  @Override
  public String typeName()
  {
    return "exists";
  }

  @Override
  protected String conditionWord()
  {
    // An exists node jumps on success, while a notexists node has no true target and jumps only on
    // failure.
    return (trueTarget == Integer.MIN_VALUE ? "notexists" : "exists");
  }

}

// end of ExistsNode.java
