/*
 * Converts between JSON-like text and Java values. parse drives a recursive descent in which
 * parseValue picks a parser by the first non-blank character, and parseMap and parseArray call
 * back into it for nested values. All parsers share one int[1] cursor that each advances past what
 * it consumed. Serialization runs the other way through appendValue, which dispatches on type and
 * recurses into lists, arrays and maps. appendWrapped tracks the output column in a shared int[1]
 * and can break long output into lines. Number parsing reuses one formatter and one position per
 * thread.
 */
package com.norsarix.util;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A collection of methods for de/serialization of values
 * to/from <a href="http://www.json.org/">JavaScript Object
 * Notation</a> (JSON).
 * <p>
 * The mapping between JSON values and Java values is as follows:
 * <pre>
 *     JSON Object  <====>   java.util.Map
 *     JSON Array   ====>>   Object[]
 *     JSON Array   <<====   java.util.List, Java arrays
 *     JSON String  <====>   java.lang.String
 *     JSON String  <<====   java.lang.Character
 *     JSON Number  <====>   java.lang.Number
 *     JSON Boolean <====>   Boolean
 * </pre>
 * <p>
 * Parsing of JSON String, Array and Map values uses
 * JsonCodec.parseString, JsonCodec.parseArray and
 * JsonCodec.parseMap.  Stringification uses JsonCodec.appendQuoted,
 * JsonCodec.appendArray, JsonCodec.appendList and
 * JsonCodec.appendMap.
 * <p>
 * This class contains public static methods that operate on the
 * Java primitives, Java Objects and Java collection classes.
 */


public class JsonCodec {
  private static final Logger log = Logger.getLogger (JsonCodec.class);

  //================================================================
  // Constants

  private JsonCodec () {}

  /**
   * NumberFormat instances are not safe to share across threads, so each thread gets its own.
   */
  private static final ThreadLocal numberFormats =
    new NumberFormatThreadLocal ();
  private static final ThreadLocal parsePositions =
    new ParsePositionThreadLocal ();
  /**
   * Parallel to keywordValues by index, so both "null" and "undefined" parse to null.
   */
  private static final String[] keywords = {
    "null", "false", "true", "undefined"
  };
  private static final Object[] keywordValues = {
    null, Boolean.FALSE, Boolean.TRUE, null
  };

  //================================================================
  // General Methods

  private static int skipWhitespace (String src, int index)
  {
    // Returns the first non-whitespace index at or after index, or the length when only whitespace
    // remains.
    int len = src.length ();
    while ((index < len) && Character.isWhitespace (src.charAt (index)))
      {
	index++;
      }
    return index;
  }

  //----------------------------------------------------------------

  public static Object parse (String src) throws ParseException
  {
    // One-element array used as a mutable cursor, so every nested parser can report how far it
    // read.
    int[] result = new int[] { 0 };
    Object val = parseValue (src, result);
    // For "1 x", parseValue stops at index 1 and whitespace skipping reaches 2, not 3, so the
    // input is rejected.
    if (skipWhitespace (src, result[0]) != src.length ())
      {
	throw new ParseException ("trailing cruft", result[0]);
      }
    return val;
  }

  public static Object parseValue (String src, int[] items)
    throws ParseException
  {
    items[0] = skipWhitespace (src, items[0]);
    // Empty or all-blank input has no value to parse.
    if (items[0] == src.length ())
      {
	throw
	  new ParseException ("premature end of input parsing Object",
			      items[0]);
      }
    char ch = src.charAt (items[0]);
    Object val = null;
    switch (ch)
      {
      case '{':

	val = parseMap (src, items);
	break;

      case '[':

	val = parseArray (src, items);
	break;

      case '\"':
      case '\'':

	val = parseString (src, items);
	break;

      default:

	// A leading digit, a leading dot or a sign character (+, -)
	// indicates a numeric value.

	if (('0' <= ch && ch <= '9') || ch == '.' || ch == '-' ||
	    ch == '+')
	  {
	    val = parseNumber (src, items);
	  }
	else
	  {
	    // Any other character may indicate a keyword, which
	    // includes "true", "false", "undefined" and "null".  We
	    // keep the start index in order to detect an unknown
	    // keyword.

	    int index = items[0];
	    val = parseKeyword (src, items);
	    // parseKeyword returns null both for the null keyword and for no match. Only an unmoved
	    // cursor tells them apart.
	    if (index >= items[0])
	      {
		// No keyword consumed any input.

		throw
		  new ParseException ("unrecognized construct", items[0]);
	      }
	  }
      }
    return val;
  }

  //----------------------------------------------------------------

  public static String stringify (Object val)
  {
    // Uses width 0, which turns wrapping off, so the newline string is never written.
    return appendValue (null, val).toString ();
  }

  //----------------------------------------------------------------

  public static String quote (String s, char mark)
  {
    // A null buffer makes appendQuoted only build and return the quoted text.
    return appendQuoted (null, s, mark, null, 0, null);
  }

  //----------------------------------------------------------------

  // Quotes and escapes s; the result is also appended to buf when
  // buf is not null.

  private static String appendQuoted (StringBuffer buf, String s, char mark,
				      int[] column, int width, String newline)
  {
    String quoted;
    if (s == null)
      {
	quoted = "null";
      }
    else
      {
	int len = s.length ();
	StringBuffer sb = new StringBuffer (len + 2);
	sb.append (mark);
	for (int i = 0; i < len; i++)
	  {
	    char ch = s.charAt (i);
	    switch (ch)
	      {
	      case '\b':
		sb.append ("\\b");
		break;
	      case '\t':
		sb.append ("\\t");
		break;
	      case '\n':
		sb.append ("\\n");
		break;
	      case '\f':
		sb.append ("\\f");
		break;
	      case '\r':
		sb.append ("\\r");
		break;
	      case '\u0011':
		sb.append ("\\v");
		break;
	      default:
		// Printable ASCII is copied as is. Only the quote mark in use and the backslash get a
		// backslash before them.
		if (ch >= ' ' && '~' >= ch)
		  {
		    if (ch == mark || ch == '\\')
		      {
			sb.append ("\\");
		      }
		    sb.append (ch);
		  }
		else
		  {
		    String hex = Integer.toHexString (ch);
		    switch (hex.length ())
		      {
		      case 1:
			sb.append ("\\x0");
			break;
		      case 2:
			sb.append ("\\x");
			break;
		      case 3:
			sb.append ("\\u0");
			break;
		      case 4:
			sb.append ("\\u");
			break;
		      default:
			break;
		      }
		    sb.append (hex);
		  }
	      }
	  }
	quoted = sb.append (mark).toString ();
      }
    if (buf != null)
      {
	appendWrapped (buf, quoted, column, width, newline);
      }
    return quoted;
  }

  //----------------------------------------------------------------

  public static StringBuffer appendValue (StringBuffer buf, Object val)
  {
    return appendValue (buf, val, new int[] { 0 }, 0, "\r\n");
  }

  public static StringBuffer appendValue (StringBuffer buf, Object val,
					  int[] column, int width,
					  String newline)
  {
    // A null buffer starts a new one. Either way, the buffer written to is returned so calls can
    // chain.
    StringBuffer out = buf == null ? new StringBuffer () : buf;
    if (val instanceof String)
      {
	// Strings and characters are written in single quotes. parseString accepts either quote mark,
	// so the output parses back.
	appendQuoted (out, (String) val, '\'', column, width, newline);
      }
    else if (val instanceof Character)
      {
	appendQuoted (out, val.toString (), '\'', column, width, newline);
      }
    else if (val instanceof Number || val instanceof Boolean)
      {
	appendLiteral (out, val, column, width, newline);
      }
    else if (val == null)
      {
	appendLiteral (out, "null", column, width, newline);
      }
    else if (val.getClass ().isArray ())
      {
	appendArray (out, val, column, width, newline);
      }
    else if (val instanceof List)
      {
	appendList (out, (List) val, column, width, newline);
      }
    else if (val instanceof Map)
      {
	appendMap (out, (Map) val, column, width, newline);
      }
    else
      {
	// Any type outside the mapping, such as an arbitrary bean, is rejected instead of being
	// written via toString.
	throw new IllegalArgumentException ("unsupported Object type "
					    + val.getClass ().getName ());
      }
    return out;
  }

  //----------------------------------------------------------------

  // Appends s, first starting a new line when width is positive and
  // s would run past it.

  private static void appendWrapped (StringBuffer buf, String s,
				     int[] column, int width, String newline)
  {
    int len = s.length ();
    // The column[0] > 0 test means a token is never moved to a new line when it already starts
    // one. For width 10, column 8 and token "abc", 8 + 3 > 10, so a newline is written and the
    // column ends at 3.
    if (width > 0 && column[0] > 0 && column[0] + len > width)
      {
	buf.append (newline);
	column[0] = 0;
      }
    buf.append (s);
    column[0] = len + column[0];
  }

  private static void appendLiteral (StringBuffer buf, Object val,
				     int[] column, int width, String newline)
  {
    appendWrapped (buf, val.toString (), column, width, newline);
  }

  private static void appendList (StringBuffer buf, List list,
				  int[] column, int width, String newline)
  {
    int size = list.size ();
    appendWrapped (buf, "[", column, width, newline);
    for (int i = 0; i < size; i++)
      {
	if (i > 0)
	  {
	    appendWrapped (buf, ",", column, width, newline);
	  }
	appendValue (buf, list.get (i), column, width, newline);
      }
    appendWrapped (buf, "]", column, width, newline);
  }

  private static void appendArray (StringBuffer buf, Object array,
				   int[] column, int width, String newline)
  {
    int len = Array.getLength (array);
    appendWrapped (buf, "[", column, width, newline);
    for (int i = 0; i < len; i++)
      {
	if (i > 0)
	  {
	    appendWrapped (buf, ",", column, width, newline);
	  }
	appendValue (buf, Array.get (array, i), column, width, newline);
      }
    appendWrapped (buf, "]", column, width, newline);
  }

  public static void appendMap (StringBuffer buf, Map map,
				int[] column, int width, String newline)
  {
    Iterator it = map.keySet ().iterator ();
    boolean notFirst = false;
    appendWrapped (buf, "{", column, width, newline);
    while (it.hasNext ())
      {
	// Keys must be Strings; any other key type fails the cast.
	String key = (String) it.next ();
	Object val = map.get (key);
	if (notFirst)
	  {
	    appendWrapped (buf, ",", column, width, newline);
	  }
	else
	  {
	    notFirst = true;
	  }
	appendQuoted (buf, key, '\'', column, width, newline);
	appendWrapped (buf, ":", column, width, newline);
	appendValue (buf, val, column, width, newline);
      }
    appendWrapped (buf, "}", column, width, newline);
  }

  //----------------------------------------------------------------

  private static Object parseKeyword (String src, int[] items)
  {
    int count = keywords.length;
    for (int i = 0; i < count; i++)
      {
	if (src.startsWith (keywords[i], items[0]))
	  {
	    int end = items[0] + keywords[i].length ();
	    // For "nullable", "null" matches but 'a' follows, so it is skipped. No keyword matches,
	    // the cursor stays put and parseValue reports an unrecognized construct.
	    if (end < src.length ())
	      {
		// The keyword must not be the prefix of a longer identifier
		char ch = src.charAt (end);
		if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z') ||
		    ('0' <= ch && ch <= '9') || ch == '_')
		  {
		    continue;
		  }
	      }
	    items[0] = end;
	    return keywordValues[i];
	  }
      }
    return null;
  }

  private static Number parseNumber (String src, int[] items)
    throws ParseException
  {
    int start = items[0];
    // A leading '+' is stepped over, so the formatter sees only the digits.
    if (src.charAt (start) == '+')
      {
	start++;
      }
    ParsePosition pos = (ParsePosition) parsePositions.get ();
    NumberFormat nf = (NumberFormat) numberFormats.get ();
    pos.setIndex (start);
    // The formatter returns a Long for whole values and a Double otherwise. It stops at the first
    // character it cannot use, such as 'e'.
    Number num = nf.parse (src, pos);
    if (num == null)
      {
	throw new ParseException ("number expected", items[0]);
      }
    int index = pos.getIndex ();
    // For "2.5e3", num is 2.5 and the exponent is 3, so d is 2500.0. That equals (long) d, so the
    // result is Long 2500. "1e-1" gives 0.1, which stays a Double.
    if (index < src.length () && src.charAt (index) == 'e')
      {
	pos.setIndex (index + 1);
	nf.setParseIntegerOnly (true);
	Number exp = nf.parse (src, pos);
	// Reset right away because the same formatter is reused by later parses on this thread.
	nf.setParseIntegerOnly (false);
	// With no digits after 'e', index still points at 'e', so it is left unconsumed.
	if (exp != null)
	  {
	    index = pos.getIndex ();
	    double d = Math.pow (10.0, exp.doubleValue ()) * num.doubleValue ();
	    long l = (long) d;
	    if (l != d)
	      {
		num = new Double (d);
	      }
	    else
	      {
		num = new Long (l);
	      }
	  }
      }
    if (num instanceof Double)
      {
	// For example, "1e400" overflows to infinity here and is rejected.
	if (((Double) num).isInfinite ())
	  {
	    throw new ParseException ("number too large", items[0]);
	  }
	if (((Double) num).isNaN ())
	  {
	    throw new ParseException ("not a number", items[0]);
	  }
      }
    items[0] = index;
    return num;
  }

  private static String parseString (String src, int[] items)
    throws ParseException
  {
    StringBuffer buf = new StringBuffer ();
    int len = src.length ();
    char mark = src.charAt (items[0]);
    if (mark != '\'' && mark != '"')
      {
	throw new ParseException ("expected string", items[0]);
      }
    int i;
    for (i = items[0] + 1; i < len; i++)
      {
	char ch = src.charAt (i);
	if (ch == mark)
	  {
	    break;
	  }
	// A backslash that is the last character is kept as a plain backslash. The loop then runs out
	// of input and the missing closing mark is reported.
	if (ch == '\\' && i + 1 < len)
	  {
	    i++;
	    ch = src.charAt (i);
	    switch (ch)
	      {
	      case '0':
	      case '1':
	      case '2':
	      case '3':
	      case '4':
	      case '5':
	      case '6':
	      case '7':
		{
		  int[] octalPos = { i };
		  // parseOctal leaves i on the last digit it read, so the loop's i++ moves past it. For
		  // example, \101 reads as 65, which is 'A'.
		  ch = parseOctal (src, octalPos);
		  i = octalPos[0];
		  break;
		}
	      case 'b':
		ch = '\b';
		break;
	      case 'f':
		ch = '\f';
		break;
	      case 'n':
		ch = '\n';
		break;
	      case 'r':
		ch = '\r';
		break;
	      case 't':
		ch = '\t';
		break;
	      case 'u':
		ch = StringConversion.hexStringToChar (src, i + 1, i + 5);
		// Skips the four hex digits. The loop's i++ then moves past the last of them.
		i += 4;
		break;
	      case 'v':
		ch = '\u0011';
		break;
	      case 'x':
		ch = StringConversion.hexStringToChar (src, i + 1, i + 3);
		i += 2;
		break;
	      default:
		// An unknown escape yields the character itself, so \' and \" give the quote and \q gives
		// q.
		break;
	      }
	  }
	buf.append (ch);
      }
    // The loop ran off the end without meeting the closing mark.
    if (i == len)
      {
	throw new ParseException ("premature end of input parsing String",
				  items[0]);
      }
    // Cursor ends just past the closing mark.
    items[0] = i + 1;
    return buf.toString ();
  }

  private static Object[] parseArray (String src, int[] items)
    throws ParseException
  {
    List list = new ArrayList ();
    int len = src.length ();
    int start = items[0];
    // Skips the opening bracket.
    items[0] = start + 1;
    boolean trailingComma = false;
    while (true)
      {
	items[0] = skipWhitespace (src, items[0]);
	if (items[0] == len)
	  {
	    throw new ParseException ("premature end of input parsing Array",
				      start);
	  }
	char ch = src.charAt (items[0]);
	if (ch == ']')
	  {
	    break;
	  }
	if (list.size () > 0)
	  {
	    if (ch != ',')
	      {
		throw new ParseException ("',' or ']' expected", items[0]);
	      }
	    // The separating comma is consumed here, before the next element is looked at.
	    items[0] = skipWhitespace (src, items[0] + 1);
	    if (items[0] == len)
	      {
		throw
		  new ParseException ("premature end of input parsing Array",
				      start);
	      }
	  }
	if (src.charAt (items[0]) == ']')
	  {
	    break;
	  }
	// A comma where a value should be stores a null without moving the cursor. The next pass
	// consumes that comma. For "[1,,2]", this gives 1, null, 2.
	if (src.charAt (items[0]) == ',')
	  {
	    // An elided element
	    list.add (null);
	    trailingComma = true;
	    continue;
	  }
	list.add (parseValue (src, items));
	trailingComma = false;
      }
    items[0]++;
    if (trailingComma)
      {
	// The null added for an elision that reaches ']' is dropped. For example, "[,]" yields an
	// empty array.
	list.remove (list.size () - 1);
      }
    // Arrays always come back as Object[], never as a List.
    return list.toArray ();
  }

  private static Map parseMap (String src, int[] items)
    throws ParseException
  {
    Map map = new HashMap ();
    int len = src.length ();
    int start = items[0];
    items[0] = start + 1;
    while (true)
      {
	items[0] = skipWhitespace (src, items[0]);
	if (items[0] == len)
	  {
	    throw new ParseException ("premature end of input parsing Map",
				      start);
	  }
	char ch = src.charAt (items[0]);
	if (ch == '}')
	  {
	    break;
	  }
	if (map.size () > 0)
	  {
	    if (ch != ',')
	      {
		throw new ParseException ("',' or '}' expected", items[0]);
	      }
	    items[0] = skipWhitespace (src, items[0] + 1);
	    if (items[0] == len)
	      {
		throw
		  new ParseException ("premature end of input parsing Map",
				      start);
	      }
	  }
	// A comma directly before '}' is accepted, so "{'a':1,}" parses to one entry.
	if (src.charAt (items[0]) == '}')
	  {
	    break;
	  }
	// Keys must be quoted. parseString rejects any other start character.
	String key = parseString (src, items);
	items[0] = skipWhitespace (src, items[0]);
	if (items[0] == len || src.charAt (items[0]) != ':')
	  {
	    throw new ParseException ("':' expected", items[0]);
	  }
	items[0]++;
	items[0] = skipWhitespace (src, items[0]);
	if (items[0] == len)
	  {
	    throw new ParseException ("premature end of input parsing Map",
				      start);
	  }
	// A repeated key keeps only its last value.
	map.put (key, parseValue (src, items));
      }
    // Moves past the closing brace.
    items[0]++;
    return map;
  }

  // Reads up to three octal digits starting at pos[0]; pos[0] is left
  // at the last digit read.

  private static char parseOctal (String src, int[] pos)
  {
    int i = pos[0];
    int len = src.length ();
    int count = 0;
    char c = '\0';
    while (i < len && count < 3)
      {
	char ch = src.charAt (i);
	if (ch < '0' || ch > '7')
	  {
	    break;
	  }
	// Each digit shifts the value three bits left. At most three digits are read, so the largest
	// value is 511, which fits in a char. For "\12x", the digits 1 and 2 give 10 and reading stops
	// at 'x'.
	c = (char) ((c << 3) + (ch - '0'));
	i++;
	count++;
      }
    // Points at the last digit consumed, not past it, to suit the caller's loop increment.
    pos[0] = i - 1;
    return c;
  }
}
