/*
 * A checked exception, so callers that look a token up by name must handle its absence.
 */
package com.norsarix.sec.token;

/**
 * No token stands under the name asked for.
 */
public class NoSuchTokenException extends Exception {

    public NoSuchTokenException(String message) {
        super(message);
    }
}
