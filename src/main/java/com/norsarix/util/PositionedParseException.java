/*
 * An exception that can carry the character offset and line number where parsing failed, and
 * appends them to its string form. A value of -1 in either field means unknown and is left out.
 */
package com.norsarix.util;

public class PositionedParseException extends Exception 
{
  public PositionedParseException() {
    super();
  }
  
  public PositionedParseException(String anErrorMessage) {
    super(anErrorMessage);
  }

  public PositionedParseException(String anErrorMessage, int anErrorOffset) {
    super(anErrorMessage);
    this.charIndex = anErrorOffset;
  }

  /**
   * Adds position details only when a message exists: message "Bad" at offset 7 with no line
   * renders as the class name, ": Bad", then " at char 7".
   */
  @Override
  public String toString() {
    String result = super.toString();
    if (this.getLocalizedMessage() != null) {
      StringBuffer  s = new StringBuffer(result);
      String postfix = " at ";

      if (this.lineNumber != -1)
      {
        s.append(postfix).append("line ").append(Long.toString(this.lineNumber));
        postfix = ", ";
      }
      if (this.charIndex != -1)
      {
        s.append(postfix).append("char ").append(Integer.toString(this.charIndex));
      }
      result = s.toString();
    }
    return result;
  }

  private int       charIndex    = -1;

  /**
   * No constructor of this class sets lineNumber, so it stays -1 and the line part is omitted.
   */
  private long      lineNumber  = -1;

}
