/*
 * An unchecked exception carrying an integer code and an optional name next to the message. The
 * two-argument constructor leaves the name null.
 */
package com.norsarix.util;

/**
 * An unchecked exception carrying a numeric code and a name (a URL or symbolic name).
 */
public class CodedException extends RuntimeException {

    /**
     * Set only by the constructors; there are no setters.
     */
    private int code;
    private String name;

    public CodedException(String message, int code) {
        this(message, code, null);
    }

    public CodedException(String message, int code, String name) {
        super(message);
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
