/*
 * Describes one resource of an opened envelope: its bytes, name, encoding, type code and flag
 * bits, using the same constant values as EnvelopeHelper.
 */
package com.norsarix.envelope3;

public interface EnvelopeSegment
{
    int TYPE_UNKNOWN = 0;
    int TYPE_HTML = 1;
    int TYPE_BINARY = 2;
    int TYPE_TEXT = 3;
    int TYPE_MESSAGE_BAR = 4;

    int FLAG_UNKNOWN = -1;
    /** The data is in the encrypted block. */
    int FLAG_SECURE = 0x1;
    int FLAG_DISPLAY = 0x2;
    int FLAG_WRITE = 0x4;
    int FLAG_LAUNCH = 0x8;
    int FLAG_HIDDEN = 0x10;

    /**
     * Unless an implementation overrides them, getOffset returns getType and getLength returns
     * getFlags.
     */
    default int getOffset() { return getType(); }
    default int getLength() { return getFlags(); }

    byte[] getData();

    String getName();

    int getType();

    int getFlags();

    String getEncoding();
}
