/*
 * Buffers bytes in memory like its parent and clears them in place once the caller resets or
 * closes it.
 */
package com.norsarix.sec;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A ByteArrayOutputStream that zero-fills its buffer on reset and close.
 */
public class SecureByteArrayOutputStream extends ByteArrayOutputStream {

    public SecureByteArrayOutputStream(int size) {
        super(size);
    }

    @Override
    public synchronized void reset() {
        // The whole backing array is zeroed, not only the written part. Earlier toByteArray
        // results are copies and stay as they were.
        Arrays.fill(buf, (byte) 0);
        super.reset();
    }

    @Override
    public void close() {
        // Closing therefore also empties the stream, and later writes start again from position
        // zero.
        reset();
    }
}
