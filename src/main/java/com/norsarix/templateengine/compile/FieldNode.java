package com.norsarix.templateengine.compile;

import java.util.Collection;
import java.util.Map;

/**
 * A substitution token.
 */
class FieldNode extends TextToken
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
   */
  public FieldNode(char[] chars, int start, int end,
                   int textStart, int textEnd)
  {
    super(chars, start, end, textStart, textEnd);
  }

  @Override
  public int render(StringBuffer out, Map locals, Map globals, int i)
  {
    // A null or missing value appends nothing, and a Collection is rendered as its size instead of
    // its contents.
    Object object = lookup(globals, locals, getText());
    if (object != null)
    {
      out.append((object instanceof Collection)
		 ? String.valueOf(((Collection)object).size())
		 : object.toString());
    }
    return i;
  }

  @Override
  public int measure(int[] counter, Map locals, Map globals, int i)
  {
    Object object = lookup(globals, locals, getText());
    // This must produce the same length that render appends for the same value, or measured output
    // will not match rendered output.
    if (object != null)
      counter[0] +=
	(object instanceof Collection
	 ? String.valueOf(((Collection)object).size())
	 : object.toString()).length();
    return i;
  }

  @Override
  public String typeName()
  {
    return "field";
  }

}

// end of FieldNode.java
