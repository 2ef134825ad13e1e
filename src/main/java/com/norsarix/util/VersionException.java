/*
 * Abstract unchecked base for version errors; subclasses supply the message.
 */
package com.norsarix.util;


public abstract class VersionException extends RuntimeException {
    protected VersionException(String cause) {
        super(cause);
    }
}
