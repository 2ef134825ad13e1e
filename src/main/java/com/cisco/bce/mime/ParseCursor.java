package com.cisco.bce.mime;

/**
 * Parsing cursor. It is used to store the position in a string where
 * parsing needs to continue.
 */
final class ParseCursor {
    int position;

    ParseCursor() {
        // Parsing starts at the beginning of the string.
        position = 0;
    }
}
