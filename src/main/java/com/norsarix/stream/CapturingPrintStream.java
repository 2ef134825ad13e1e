package com.norsarix.stream;

import java.io.PrintStream;

/**
 * Class which traps all output for later display.
 *
 */
public class CapturingPrintStream extends PrintStream
{
    public CapturingPrintStream()
    {
        this(false);
    }

    /**
     * Creates a new print stream that writes to a string buffer.
     *
     * @param  autoFlush  A boolean; if true, the output buffer will be flushed
     *                    whenever a byte array is written, one of the println
     *                    methods is invoked, or a newline character or byte
     *                    ('\n') is written
     */
    public CapturingPrintStream(boolean autoFlush)
    {
        // Output goes to a fresh BufferOutputStream held as the inherited out field.
        super(new BufferOutputStream(), autoFlush);
    }

    /**
     * Returns what's been printed since the start
     *
     * @return String
     */
    @Override
    public String toString()
    {
        // Text still held in PrintStream's internal buffer appears only after flushing or when
        // autoFlush is on.
        return out.toString();
    }

}
