package com.norsarix.templateengine.compile;

import com.norsarix.util.StringConversion;

/**
 * ArgInstruction is the base class for an argument taking instruction.
 *
 */

abstract class ArgInstruction extends Token2 {

	protected String firstArgument = null;
	protected String secondArgument = null;
   
    protected int start2, end2;

/**
 * Constructs an argument instruction object.
 *
 * @param _chars the text array from the parse input.
 * @param _row int
 * @param _col int
 * @param _start2 int
 * @param _end2 int
 */

protected ArgInstruction( char[] _chars, int _row, int _col, int _start2, int _end2)
{
	super(_chars, _row, _col);
	this.start2 = _start2;
	this.end2   = _end2;
}

/**
 * A static method that assists in creating a java string for an argument
 *
 * @param txt the StringBuffer to append the data to.
 * @param first String
 * @param second String
 */

protected static String appendPair( StringBuffer txt, String first, String second)
{
	String first_value = StringConversion.javaEncode ( first, false);
	String second_value = StringConversion.javaEncode ( second, true);

	// Keeps a line within 80 columns: 2 columns are reserved and 1 is taken by the separating
	// space. For example, with txt of length 20, 57 characters remain for both values.
	int remaining = (80 - 2) - txt.length() - 1;

	if ((first_value.length() + second_value.length()) > remaining) {

		// When both values are too long, the first is cut to half, and the second gets whatever
		// the first leaves.
		int half_remaining = remaining / 2;

		if (first_value.length() <= half_remaining) {

			second_value = StringConversion.pleatString ( second_value, remaining - first_value.length(), "[...]");

		} else if (second_value.length() <= half_remaining) {

			first_value = StringConversion.pleatString ( first_value, remaining - second_value.length(), "[...]");

		} else {

			first_value = StringConversion.pleatString ( first_value, half_remaining, "[...]" );
			second_value = StringConversion.pleatString ( second_value, remaining - first_value.length(), "[...]" );

		}
	}

	txt.append ( first_value).append( ' ').append ( second_value);

	return txt.toString();
}

/**
 * Method used to parse the arguments from the instruction.
 *
 * <P>This method parses the instruction arguments the first time
 * the arguments are actually needed: the first whitespace-delimited
 * word becomes the first argument, the remainder after the
 * separating whitespace (if any) the second.
 *
 */

protected synchronized void parseArguments() {

  // Parses the arguments lazily on first use. The method is synchronized so that concurrent
  // renders of a shared template parse them only once.
  if (firstArgument == null) {

    boolean debugEnabled = Template.getLog().isDebugEnabled();
    char[]  chars        = this.chars;
    int     end          = this.end2;

    if (debugEnabled) Template.getLog().debug("Parsing __" + typeName() + " arguments from <" +
      new String(chars, this.start2, end - this.start2) + ">");

    int i = start2;

    while ((i < end) && !Character.isWhitespace(chars[i])) {
                                                                    
      ++i;

    }

    firstArgument = new String(chars, start2, i - start2);

    if (debugEnabled) Template.getLog().debug("  Found first argument <" +
      firstArgument + ">");

    while ((i < end) && Character.isWhitespace(chars[i])) {

      ++i; // skip white space

    }

    // Null means there is no second argument; trailing whitespace alone also yields null.
    secondArgument =
      (i == end) ? null : new String(chars, i, end - i);

    if (debugEnabled) {

      if (secondArgument == null) {

        Template.getLog().debug("  No second argument");

      } else {

        Template.getLog().debug("  Found second argument <" + secondArgument +
          ">");

      }

    }

  }

}

}
