/*
 * Holds the segment type and flag constants as plain ints, with the same values EnvelopeSegment
 * declares.
 */
package com.norsarix.envelope3;

/**
 * The segment type (TYPE_) and flag (FLAG_) values of envelope resources.
 */
public class EnvelopeHelper
{
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_HTML = 1;
    public static final int TYPE_BINARY = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_MESSAGE_BAR = 4;

    /**
     * Flags are single bits combined with OR; for example, 0x1 | 0x2 = 3 marks a secure, displayed
     * segment. FLAG_UNKNOWN is -1, which has all bits set.
     */
    public static final int FLAG_UNKNOWN = -1;
    /** The data is in the encrypted block. */
    public static final int FLAG_SECURE = 0x1;
    public static final int FLAG_DISPLAY = 0x2;
    public static final int FLAG_WRITE = 0x4;
    public static final int FLAG_LAUNCH = 0x8;
    public static final int FLAG_HIDDEN = 0x10;
}
