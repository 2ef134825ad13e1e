/*
 * Unchecked parse failure that carries the string index where parsing stopped; toString appends it
 * as " @ index".
 */
package com.norsarix.util;

public class VersionParseException extends VersionException {

    private int index = -1;

    public VersionParseException(String msg, int index) {
        super(msg);
        this.index = index;
    }

    public String toString() {
        String s = super.toString();
        if (s == null) s = "Version parse exception";
        return (s + " @ " + this.index);
    }
}
