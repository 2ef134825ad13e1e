package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

import java.util.Collection;
import java.util.Map;

/**
 * An <code>__equal</code> or <code>__notequal</code> token.
 */
class EqualNode extends ArgInstruction implements JumpTarget
{

  /**
   * address of next node if comparison yields TRUE (i.e. equal),
   * Integer.MIN_VALUE if comparison yields FALSE.
   */
  protected int ifEqual;

  /**
   * address of next node if comparison yields FALSE (i.e. notequal),
   * Integer.MIN_VALUE if comparison yields TRUE.
   */
  protected int ifNotEqual;

  /**
   * @param chars a reference to the char[] for the TextCompiler
   * containing this token
   * @param start the index of the first character of the
   * corresponding token in the chars array
   * @param end the index following the last character of the
   * corresponding token in the chars array
   * @param ifEqual next token address if comparison yields TRUE
   * @param ifNotEqual next token address if comparison yields FALSE
   * @param textStart the character position where the text part (after
   * the initial instruction word) starts
   * @param textEnd the character position where the text part (after
   * the initial instruction word) ends (exclusive)
   */
  public EqualNode(char[] chars, int start, int end,
                   int ifEqual, int ifNotEqual,
                   int textStart, int textEnd)
  {
    super(chars, start, end, textStart, textEnd);
    this.ifEqual = ifEqual;
    this.ifNotEqual = ifNotEqual;
  }

  @Override
  public int getAddress()
  {
    // Exactly one of the two targets is a real address and the other is Integer.MIN_VALUE, so this
    // picks whichever branch actually jumps.
    return ifEqual != Integer.MIN_VALUE ? ifEqual : ifNotEqual;
  }

  @Override
  public int render(StringBuffer out, Map locals, Map globals, int i)
  {
    parseArguments();
    Object object = lookup(globals, locals, firstArgument);
    boolean equal;
    // With no second argument the test is a null check: a missing or null field counts as equal.
    if (secondArgument == null)
    {
      equal = (object == null);
    }
    else
    {
      // A Collection compares by its size, so "3" matches any three-element Collection; a null
      // value never equals a given second argument.
      equal =
	(object != null &&
	 secondArgument.equals((object instanceof Collection)
			       ? String.valueOf(((Collection)object).size())
			       : object.toString()));
    }
    int k = (equal ? ifEqual : ifNotEqual);
    // Integer.MIN_VALUE means no jump for this outcome, so execution continues at the current
    // address.
    if (k != Integer.MIN_VALUE)
    {
      i = k;
    }
    return i;
  }

  @Override
  public String describe(int pos, int size)
  {
    // append address
    // append comparison instruction
    // append first argument
    // append second argument
    int address = getAddress();
    String jump = (address < size ? String.valueOf(address) : "end");
    parseArguments();
    String args = jump + " " + getComparisonWord() + " " + firstArgument;
    return appendPair(header(pos), args, secondArgument);
  }

  @Override
  public void setAddress(int pos)
  {
    // A target of -1 marks the unresolved branch; if ifEqual was given as -1 it receives the
    // address, otherwise ifNotEqual does.
    if (ifEqual == -1)
    {
      ifEqual = pos;
    }
    else
    {
      ifNotEqual = pos;
    }
  }

  @Override
  public String typeName()
  {
    return "equal";
  }

  /**
   * Returns <code>"equal"</code> or <code>"notequal"</code> depending
   * on whether this is an equality or inequality comparison.
   *
   * @return <code>"equal"</code> or <code>"notequal"</code> depending
   * on whether this is an equality or inequality comparison
   */
  protected String getComparisonWord()
  {
    // An equal node has a real ifEqual target, while a notequal node has ifEqual set to
    // Integer.MIN_VALUE.
    return (ifEqual == Integer.MIN_VALUE ? "notequal" : "equal");
  }

  @Override
  public String toString()
  {
    parseArguments();
    StringBuffer buffer =
      new StringBuffer(super.toString()).append(' ').append(getAddress());
    buffer.append(' ').append(getComparisonWord()).append(' ');
    // Splits a 78-column line so the first argument gets half the remaining width, and the second
    // gets whatever is left.
    int limit = (78 - buffer.length()) / 2;
    buffer.append
      (StringConversion.pleatString(StringConversion.javaEncode(firstArgument,
							       false),
				    limit,
				    "[...]")).append(' ');
    limit = 78 - buffer.length();
    buffer.append
      (StringConversion.pleatString(StringConversion.javaEncode(secondArgument,
								true),
				    limit,
				    "[...]"));
    return buffer.toString();
  }

}

// end of EqualNode.java
