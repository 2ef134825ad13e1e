package com.norsarix.envelope3;

public interface EnvelopeSegment
{
    int getOffset();
    int getLength();

    byte[] getData();

    String getName();

    String getType();

}
