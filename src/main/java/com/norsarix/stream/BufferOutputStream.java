/*
 * Gathers everything written into an in-memory StringBuffer that toString returns. Single bytes
 * are cast straight to chars, while byte arrays are decoded with the file.encoding read at
 * construction, and any write after close throws IOException.
 */
package com.norsarix.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class which write any output to a simple string buffer.
 *
 */
public class BufferOutputStream extends OutputStream
{
    private boolean         open= false;
    /** Default encoding to use */
    private String          encoding= null;
    protected StringBuffer  buffer= null;
    
    public BufferOutputStream()
    {
        super();

        buffer= new StringBuffer();
        encoding= System.getProperty("file.encoding");
        open= true;
    }

    @Override
    public void close()
    {
        // Only the flag changes, so the buffered text stays readable through toString after
        // closing.
        open= false;
    }

    /**
     * Returns the buffer as a String
     *
     * @return StringBuffer.toString
     */
    @Override
    public String toString()
    {
        return buffer.toString();
    }

    @Override
    public void write(int b) throws IOException
    {
        if (!open)
            throw new IOException("Can't write to closed StringBufferOutputStream");

        // No decoding happens here, so byte 0xC3 becomes char U+00C3 and a multibyte sequence
        // written byte by byte stays split.
        buffer.append((char)b);
    }

    @Override
    public void write(byte[] a) throws IOException
    {
        if (!open)
            throw new IOException("Can't write to closed StringBufferOutputStream");

        buffer.append(new String(a, encoding));
    }

    @Override
    public void write(byte[] a, int off, int len) throws IOException
    {
        if (!open)
            throw new IOException("Can't write to closed StringBufferOutputStream");

        // Only bytes off through off+len-1 are decoded.
        buffer.append(new String(a, off, len, encoding));
    }
}
