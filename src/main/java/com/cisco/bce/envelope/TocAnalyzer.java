/*
 * Classifies the entries of an envelope's table of contents by index, using each segment's offset
 * value as a storage code and its name and length as extra hints. Code 1 or 3 at index 0 is the
 * body and code 4 is the message bar; getType tests in that order and reports anything else as an
 * attachment. Every index must lie within the array given to the constructor.
 */
package com.cisco.bce.envelope;

import com.cisco.bce.h.EncryptionPrefs;
import com.norsarix.envelope3.EnvelopeSegment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TocAnalyzer
{
  private EnvelopeSegment[] mTocElements;
  private static final Pattern sBodyTextFilePattern;
  private static final Pattern sConfigPattern;
  
  public TocAnalyzer(EnvelopeSegment[] tocElements)
  {
    mTocElements = tocElements;
  }
  
  private boolean analyzeSchema(int position, EncryptionPrefs schema)
  {
    return schema.isValidConfig(mTocElements[position].getData());
  }
  
  public TocAnalyzer$Type getType(int position)
  {
    if (isBodyTextFile(position)) {
      return TocAnalyzer$Type.BODY;
    }
    if (isMessageBar(position)) {
      return TocAnalyzer$Type.MESSAGEBAR;
    }
    return TocAnalyzer$Type.ATTACH;
  }
  
  /**
   * True as soon as one storable entry is found; an empty array gives false.
   */
  public boolean hasAttachment()
  {
    for (int i = 0; i < mTocElements.length; i++) {
      if (isStorable(i)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isBodyTextFile(int position)
  {
    int storage = mTocElements[position].getOffset();
    Matcher matcher = sBodyTextFilePattern.matcher(mTocElements[position].getName());
    return ((storage == 1) || (storage == 3)) && (position == 0);
  }
  
  /**
   * Needs code 2 or 3, a name containing ".xml" anywhere, and data the schema accepts.
   */
  public boolean isConfig(int position, EncryptionPrefs schema)
  {
    int storage = mTocElements[position].getOffset();
    Matcher matcher = sConfigPattern.matcher(mTocElements[position].getName());
    if (((storage == 2) || (storage == 3)) && (matcher.find())) {
      return analyzeSchema(position, schema);
    }
    return false;
  }
  
  /**
   * Tests bit 0x10 of the length value; for example, 0x13 is hidden and 0x03 is not.
   */
  public boolean isHidden(int position)
  {
    int storage = mTocElements[position].getLength();
    return (storage & 0x10) == 16;
  }
  
  public boolean isMessageBar(int position)
  {
    return mTocElements[position].getOffset() == 4;
  }
  
  public boolean isReadable(int position)
  {
    return isBodyTextFile(position);
  }
  
  /**
   * For example, code 3 at index 0 is the body and not storable, while code 3 at index 2, or code
   * 2 at any index, is storable.
   */
  public boolean isStorable(int position)
  {
    int storage = mTocElements[position].getOffset();
    return ((storage == 1) || (storage == 3)) && (!isBodyTextFile(position)) || (storage == 2);
  }
  
  static
  {
    sBodyTextFilePattern = Pattern.compile("Body-.*?");
    sConfigPattern = Pattern.compile(".*?\\.xml");
  }
}
