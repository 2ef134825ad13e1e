/*
 * Copies a token and changes only its text form.
 */
package com.norsarix.sec.token;

/**
 * A copy of a token that names itself by its database alias, "db@name:id".
 */
public class DatabaseToken extends Token {

    public DatabaseToken(Token token) {
        super(token);
    }

    @Override
    public String toString() {
        // A name of "keys" with id 7 gives "db@keys:7".
        return "db@" + getName() + ":" + getId();
    }
}
