package com.norsarix.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class MailUtil {

  /**
   * On a bad charset or malformed encoded word the input is returned unchanged.
   */
  public static String decodeHeader (String s)
  {
    try {
      s = MimeUtility.decodeWord (s);
    } catch (UnsupportedEncodingException e) {
    } catch (ParseException e) {
    }
    return s;
  } 

  // Copies exactly length bytes; a dot doubled at the start of a line
  // is written only once.

  public static void copyBounded (InputStream in, int length,
				  OutputStream out)
    throws IOException
  {
    // Counts bytes read from in, dropped dots included, so written output may be shorter than
    // length.
    int count = 0;
    // 0: inside a line, 1: after a line end, 2: after a line-leading dot
    int state = 0;
    while (count < length)
      {
	try {
	  // End of stream before length bytes is an error.
	  int currByte = in.read ();
	  if (currByte == -1)
	    throw new EOFException ();
	  switch (currByte)
	    {
	    case '\n':
	    case '\r':
	      state = 1;
	      out.write (currByte);
	      break;
	    case '.':
	      if (state == 1)
		{
		  state = 2;
		  out.write (currByte);
		}
	      else if (state == 2)
		{
		  state = 0;
		}
	      else
		{
		  out.write (currByte);
		}
	      break;
	    default:
	      out.write (currByte);
	      state = 0;
	    }
	  count++;
	} catch (OutOfMemoryError ex) {
	  // The count passed on includes the byte being handled when memory ran out.
	  throw new WrappedOutOfMemoryError (ex, ++count);
	}
      }
  }
}
