package com.cisco.bce.mime;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Static parser for content-type style strings: type "/" subtype, then zero or more "; name=value"
 * parameters.
 */
public class MimeTypeParser {
    /**
     * The single instance of the parser.
     */
    private static MimeTypeParser instance;

    /**
     * Parse a mime type string and return the corresponding MimeType
     * object.
     *
     * @param s A string representation of the mime type.
     * @return A MimeType object that fully describes the mime type.
     */
    static MimeType parse(String s) {
        // Instance is created lazily; parsing itself uses only static methods and a fresh cursor
        // per call.
        if (instance == null)
            instance = new MimeTypeParser();
        MimeType mimetype = new MimeType();
        // A null input yields a MimeType with null type, subtype and parameters rather than an
        // exception.
        if (s != null) {
            ParseCursor parsecursor = new ParseCursor();
            // Order matters: parseParameters expects the cursor just past the subtype.
            parseType(s, mimetype, parsecursor);
            parseParameters(s, mimetype, parsecursor);
        }
        return mimetype;
    }

    /**
     * Create a string representation of a MimeType object that so it is suitable
     * for use in the context of a content-type header.
     *
     * @param mimetype The MimeType object from which a string representation is
     *                 needed.
     * @return The string representation of the given MimeType.
     */
    static String format(MimeType mimetype) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(mimetype.getFullType());
        // Hashtable key order is not insertion order, so parameter order in the output may differ
        // from the input.
        Enumeration enumeration = mimetype.parameters.keys();
        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            String s1 = (String) mimetype.parameters.get(s);
            stringbuilder.append("; ");
            stringbuilder.append(s);
            // Every value is quoted, even plain tokens, e.g. text/plain; charset="utf-8".
            stringbuilder.append("=\"");
            stringbuilder.append(s1);
            stringbuilder.append('"');
        }
        return stringbuilder.toString();
    }

    /**
     * Advance the parse cursor beyond any characters that are not token characters
     * and return the new position.
     *
     * @param s  The string containing the range to be parsed.
     * @param i  The initial postion within s at which to start the parse
     * @return The position of the first token character within the given
     * string.  This will be equal to initial position if no other characters were
     * encountered by the parse operation.
     */
    private static int skipSeparators(String s, int i) {
        // Anything outside 0x21..0x7e, such as spaces and control chars, counts as a separator and
        // is skipped; tspecials are not skipped.
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isTokenChar(c))
                break;
        }

        return i;
    }

    /*
    * Returns true if the character is a valid token char.
    */
    private static boolean isTokenChar(char c) {
        // Printable US-ASCII excluding space.
        boolean isTokenChar = (c >= 0x21 && c <= 0x7e);
        return isTokenChar;
    }

    /*
     * Returns true if specified char is a special character.
     */
    private static boolean isTspecial(char c) {
        return c == '(' || c == ')' || c == '[' || c == ']' || c == '<' || c == '>' || c == '@' || c == ',' || c == ';'
                || c == ':' || c == '\\' || c == '"' || c == '/' || c == '?' || c == '=';
    }

    /**
     * Parse a quoted string.  The current location in the buffer must be
     * the opening quote (").  On exit, the location will be the first character
     * beyond the closing quote.
     *
     * @param s           The string to be parsed.
     * @param parsecursor The location within the string to being parsing operation.
     *                    The buffer will be updated to reflect the new position on   success.
     * @return The string representing a quoted string.  The outer quotes will be stripped and
     * any escape sequences contained within the quoted string will be removed and replaced
     * with the literal character they represent.
     * @throws IllegalArgumentException if the quoted string is not closed.
     */
    private static String parseQuotedString(String s, ParseCursor parsecursor) {
        StringBuilder stringbuilder = new StringBuilder();
        boolean flag = true;
        // Steps over the opening quote, which the caller has already checked.
        parsecursor.position++;
        do {
            // An unescaped quote ends the string; an escaped one is kept as text.
            if (s.charAt(parsecursor.position) == '"' && flag) {
                parsecursor.position++;
                return stringbuilder.toString();
            }
            char c = s.charAt(parsecursor.position++);
            // flag false means the previous char was a backslash: this char is taken literally and
            // the backslash itself is dropped, e.g. a\"b becomes a"b.
            if (!flag) {
                flag = true;
            } else if (c == '\\') {
                flag = false;
            }
            if (flag)
                stringbuilder.append(c);
        } while (parsecursor.position != s.length());
        // Reached when input ends before a closing quote.
        throw new IllegalArgumentException();
    }

    /**
     * Parse the MIME type of a content type header.
     *
     * @param s The string to be parsed.
     * @param mimetype An object to receive the parsed type.
     * @param parsecursor The parse cursor to effect the parsing position.
     * @throws IllegalArgumentException if string cannot be parsed as per MIME.
     */
    private static void parseType(String s, MimeType mimetype, ParseCursor parsecursor) {
        // Type and subtype are lowercased with Locale.US so case-folding is the same on every
        // device locale.
        mimetype.type = parseToken(s, parsecursor).toLowerCase(Locale.US);
        parsecursor.position = skipSeparators(s, parsecursor.position);
        // The slash may follow separators, so "text /plain" is accepted.
        if (parsecursor.position >= s.length() || s.charAt(parsecursor.position) != '/')
            throw new IllegalArgumentException();
        parsecursor.position++;
        mimetype.subtype = parseToken(s, parsecursor).toLowerCase(Locale.US);
    }

    /**
     * Parse the parameters portion of a content type.
     *
     * @param s The string to be parsed.
     * @param mimetype An object to receive the parsed type.
     * @param parsecursor The parse cursor to effect the parsing position.  The current position
     *                    prior to this operation should be just beyond the type and subtype portion
     *                    of the MIME type string.
     * @throws IllegalArgumentException if any of the parameter strings are malformed.
     */
    private static void parseParameters(String s, MimeType mimetype, ParseCursor parsecursor) {
        mimetype.parameters = new Hashtable();
        do {
            // Each parameter must be introduced by ';'; trailing separators alone end the loop.
            parsecursor.position = skipSeparators(s, parsecursor.position);
            if (parsecursor.position >= s.length())
                break;
            // Any other char after a value, e.g. a second token, makes the whole string invalid.
            if (s.charAt(parsecursor.position) != ';')
                throw new IllegalArgumentException();
            parsecursor.position++;
            parseParameter(s, mimetype, parsecursor);
        } while (true);
    }

    /**
     * Parse a token.
     *
     * @param s The string to be parsed.
     * @param parsecursor The parse cursor to effect the parsing position.
     * @return The String containing the next token in the string.
     * @throws IllegalArgumentException if the string cannot be parsed as per MIME.
     */
    private static String parseToken(String s, ParseCursor parsecursor) {
        StringBuilder stringbuilder = new StringBuilder();
        parsecursor.position = skipSeparators(s, parsecursor.position);
        // An empty or separator-only remainder has no token.
        if (parsecursor.position >= s.length())
            throw new IllegalArgumentException();
        char c = s.charAt(parsecursor.position);
        if (isTspecial(c))
            throw new IllegalArgumentException();
        // The token stops at the first separator or tspecial, leaving the cursor on it.
        for (; parsecursor.position < s.length(); stringbuilder.append(s.charAt(parsecursor.position++))) {
            c = s.charAt(parsecursor.position);
            if (!isTokenChar(c) || isTspecial(c))
                break;
        }

        return stringbuilder.toString();
    }

    /**
     * Parse an individual MIME type parameter.
     *
     * @param s The string to be parsed.
     * @param mimetype An object to receive the parsed type.
     * @param parsecursor The parse cursor to effect the parsing position.
     * @throws IllegalArgumentException if MIME parameter string cannot be parsed.
     */
    private static void parseParameter(String s, MimeType mimetype, ParseCursor parsecursor) {
        // Names are case-folded, values are kept as given; a repeated name replaces the earlier
        // value.
        String s1 = parseToken(s, parsecursor).toLowerCase(Locale.US);
        parsecursor.position = skipSeparators(s, parsecursor.position);
        if (parsecursor.position >= s.length() || s.charAt(parsecursor.position) != '=')
            throw new IllegalArgumentException();
        parsecursor.position++;
        parsecursor.position = skipSeparators(s, parsecursor.position);
        // "name=" with nothing after it is rejected.
        if (parsecursor.position < s.length()) {
            String s2;
            if (s.charAt(parsecursor.position) == '"')
                s2 = parseQuotedString(s, parsecursor);
            else
                s2 = parseToken(s, parsecursor);
            mimetype.parameters.put(s1, s2);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
