package com.norsarix.templateengine.compile;

import java.util.Map;

/**
 * A comment token.
 */
class CommentNode extends TextToken
{
  public CommentNode(char[] chars, int start, int end,
                     int textStart, int textEnd)
  {
    super(chars, start, end, textStart, textEnd);
  }

  /**
   * Returns the incoming address unchanged, so rendering falls through to the next token and
   * nothing is appended or counted.
   */
  @Override
  public int render(StringBuffer out, Map locals, Map globals, int i)
  {
    return i;			// comment is never rendered
  }

  @Override
  public int measure(int[] counter, Map locals, Map globals, int i)
  {
    return i;			// comment is never rendered
  }

  @Override
  public String typeName()
  {
    return "comment";
  }

}

// end of CommentNode.java
