package com.cisco.bce.mime;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Plain value holder; fields are package-visible and filled directly by MimeTypeParser.
 */
final class MimeType implements Serializable, Cloneable {

    String type;
    String subtype;
    Hashtable parameters;

    /**
     * All fields start null; getParameter and setParameter need parameters to be assigned first.
     */
    MimeType() {
        type = null;
        subtype = null;
        parameters = null;
    }

    /**
     * Starts with an empty parameter table, so parameters can be set at once.
     */
    MimeType(String s, String s1) {
        type = s;
        subtype = s1;
        parameters = new Hashtable();
    }

    /**
     * Return the major and sub-type as a single string separated by a single
     * forward slash (/) character.  No white space is included.
     *
     * @return A string representation of the mime type.
     */
    String getFullType() {
        // A null part prints as "null", e.g. "null/null" for an unparsed instance.
        return type + "/" + subtype;
    }

    /**
     * Return the value of a named parameter.
     *
     * @param s The name of the requested parameter.
     * @return String  A string representation of the parameters value or null if
     * the named parameter does not exisit.
     */
    String getParameter(String s) {
        return (String) parameters.get(s);
    }

    /**
     * Set the value of a named parameter.  If it is the first time that the
     * named parameter has been set, a new parameter will be added.  If the named
     * parameter already exists, its value will be reset to the given value.
     * Surrounding quotes are stripped; null and empty values are ignored.
     *
     * @param s  The name of the paramter to set.
     * @param s1 A string representation of the parameters value.
     */
    void setParameter(String s, String s1) {
        if (s1 != null) {
            // An empty string is not inspected; a single '"' is both first and last char, so it
            // becomes empty and is ignored.
            if (s1.length() != 0 && s1.charAt(0) == '"' && s1.charAt(s1.length() - 1) == '"')
                s1 = s1.length() > 1 ? s1.substring(1, s1.length() - 1) : "";
            // Empty values never replace an existing entry.
            if (s1.length() != 0)
                parameters.put(s, s1);
        }
    }
}
