/*
 * OutOfMemoryError that takes the original's message, keeps it as the cause and adds an integer
 * code.
 */
package com.norsarix.util;

public class WrappedOutOfMemoryError extends OutOfMemoryError {
    private int code;
    public WrappedOutOfMemoryError(OutOfMemoryError ex,int code) {
        super(ex.getMessage());
        this.initCause(ex);
        this.code = code;
    }
}
