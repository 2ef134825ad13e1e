/*
 * Builds a token whose key bytes are decoded from the base64 text given as its name, and keeps
 * that text as the name.
 */
package com.norsarix.sec.token;

import com.norsarix.util.Base64Util;

/**
 * A token whose value is written in its alias: "data@&lt;base64 value&gt;[:id]".
 */
public class DataToken extends Token {

    public DataToken(String name, long id) {
        try {
            value = Base64Util.decode(name);
        } catch (IllegalArgumentException e) {
            // A malformed name fails here; a null name decodes to null and leaves value null.
            throw new IllegalArgumentException("data token value is not base64: " + e.getMessage());
        }
        this.name = name;
        this.id = id;
        source = "data";
    }
}
