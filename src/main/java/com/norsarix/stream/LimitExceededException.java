package com.norsarix.stream;

import java.io.IOException;

/**
 * Limit stream reader throws this when the limit of the stream has been reached
 */
public class LimitExceededException extends IOException {
    /**
     * The stream whose limit was exceeded, kept for the exception's receiver.
     */
    private final LimitedInputStream stream;

    public LimitExceededException(LimitedInputStream stream, String msg) {
        super(msg);
        this.stream = stream;
    }

}
