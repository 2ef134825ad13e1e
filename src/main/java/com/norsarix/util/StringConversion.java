/*
 * Static string helpers used across the program. They cover charset conversion that reports an
 * unknown charset as IllegalArgumentException, escaping for HTML, JavaScript and Java text, and an
 * HTML unescaper. They also cover literal splitting and joining, hex and base64 encoding, and
 * locale parsing. Every method is stateless. Most return null for null input, but javaEncode
 * returns the text "null" instead.
 */
package com.norsarix.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Collection;
import java.util.Locale;

/**
 * String helpers: byte/String conversion, escaping, splitting and joining, hex and base64.
 */
public class StringConversion {

    /** Separator put between the bytes of a hex dump. */
    public static final String HEX_DUMP_SEPS = " ";

    /**
     * Upper-case digits, so bytesToHexString gives "0A" rather than "0a".
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Lossless 8-bit (ISO-8859-1) mapping. */
    public static byte[] stringToBytes(String s) {
        // Each char 0-255 maps to one byte of the same value. Chars above 255 cannot be mapped and
        // become '?', as String.getBytes does.
        return stringToBytes(s, "ISO-8859-1");
    }

    public static byte[] stringToBytes(String s, String charset) {
        if (s == null) return null;
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // Only the charset name is kept as the message.
            throw new IllegalArgumentException(charset);
        }
    }

    public static String bytesToString(byte[] b) {
        // Each byte becomes the char of the same value 0-255, so byte data round-trips through a
        // String with stringToBytes(String).
        return bytesToString(b, "ISO-8859-1");
    }

    public static String bytesToString(byte[] b, String charset) {
        if (b == null) return null;
        try {
            return new String(b, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset);
        }
    }

    public static boolean hasContents(String s) {
        // Unlike isEmpty, a blank string counts as empty here: "  " gives hasContents false but
        // isEmpty false.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isTrue(String s) {
        // "true" and "yes" are matched case-insensitively after trimming, and "1" exactly after
        // trimming. Anything else, such as "on", is false.
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    public static String HTMLEscape(String s) {
        return HTMLEscape(s, true);
    }

    /** Escapes markup characters; with escapeNonAscii, characters above 127 become numeric references. */
    public static String HTMLEscape(String s, boolean escapeNonAscii) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default:
                    // Each char above 127 becomes its UTF-16 code unit in decimal, e.g. é gives
                    // "&#233;". A character outside the BMP gives two references, one per
                    // surrogate.
                    if (escapeNonAscii && c > 127) b.append("&#").append((int) c).append(';');
                    else b.append(c);
            }
        }
        return b.toString();
    }

    public static String HTMLUnescape(String s) {
        // A string without '&' is returned as the same object.
        if (s == null || s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // An entity counts only if its ';' lies 2 to 10 chars after the '&', so the name has
            // 1-9 chars. "&;" and long runs stay literal, while "&amp;" has semi - i = 4 and
            // passes.
            if (semi > i + 1 && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                int ch = -1;
                if (ent.equals("lt")) ch = '<';
                else if (ent.equals("gt")) ch = '>';
                else if (ent.equals("amp")) ch = '&';
                else if (ent.equals("quot")) ch = '"';
                else if (ent.equals("apos")) ch = '\'';
                else if (ent.equals("nbsp")) ch = 160;
                else if (ent.startsWith("#")) {
                    try {
                        // "#x" or "#X" means hex, otherwise decimal, so "&#x41;" and "&#65;" both
                        // give 'A'. A bad number leaves the text as it is.
                        ch = ent.startsWith("#x") || ent.startsWith("#X")
                                ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
                    } catch (NumberFormatException e) {
                        ch = -1;
                    }
                }
                if (ch >= 0) {
                    b.appendCodePoint(ch);
                    i = semi + 1;
                    continue;
                }
            }
            // Unknown entities and lone '&' are copied one char at a time, so scanning resumes
            // right after the '&'.
            b.append(c);
            i++;
        }
        return b.toString();
    }

    /** Escapes a string for use inside a JavaScript string literal. */
    public static String JSEscape(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                // '<' and '>' become hex escapes, so output such as "</script>" never appears
                // literally inside an HTML script element.
                case '<': b.append("\\x3C"); break;
                case '>': b.append("\\x3E"); break;
                default:
                    // Other control and non-ASCII chars become a backslash, 'u' and four
                    // upper-case hex digits; é gives u00E9 after the backslash.
                    if (c < 32 || c > 126) b.append(String.format("\\u%04X", (int) c));
                    else b.append(c);
            }
        }
        return b.toString();
    }

    /** Java-escapes a string for dumps; inLiteral wraps it in quotes. */
    public static String javaEncode(String s, boolean inLiteral) {
        // null gives the four letters null, without quotes even when inLiteral is set.
        if (s == null) return "null";
        StringBuilder b = new StringBuilder(s.length() + 8);
        if (inLiteral) b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                // Outside a literal there are no surrounding quotes to protect, so the double
                // quote stays bare.
                case '"': b.append(inLiteral ? "\\\"" : "\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    // Like JSEscape but with lower-case hex digits; '<', '>' and the single quote
                    // pass unchanged.
                    if (c < 32 || c > 126) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        if (inLiteral) b.append('"');
        return b.toString();
    }

    /** Shortens s to at most maxLen characters, putting marker in the middle. */
    public static String pleatString(String s, int maxLen, String marker) {
        if (s == null || s.length() <= maxLen) return s;
        // With length 20, maxLen 10 and marker "...", keep is 7, head 4 and tail 3, giving the
        // first 4 chars, "..." and the last 3, which is 10 in all.
        int keep = maxLen - marker.length();
        // When the marker alone fills maxLen, only its first maxLen chars are returned; a negative
        // maxLen gives "".
        if (keep <= 0) return marker.substring(0, Math.max(0, maxLen));
        int head = (keep + 1) / 2;
        return s.substring(0, head) + marker + s.substring(s.length() - (keep - head));
    }

    /** Splits at every occurrence of the literal separator; empty parts are kept. */
    public static String[] split(String s, String sep) {
        if (s == null) return null;
        java.util.List<String> parts = new java.util.ArrayList<String>();
        int from = 0, at;
        // An empty separator ends the loop at once, so the whole string comes back as one part.
        while ((at = s.indexOf(sep, from)) >= 0 && sep.length() > 0) {
            parts.add(s.substring(from, at));
            from = at + sep.length();
        }
        // The remainder is always added, so "a,b," with "," gives "a", "b" and "", and "" gives
        // one empty part.
        parts.add(s.substring(from));
        return parts.toArray(new String[parts.size()]);
    }

    public static String join(Object[] values, String sep) {
        return values == null ? null : join(values, 0, values.length, sep);
    }

    public static String join(Collection values, String sep) {
        return values == null ? null : join(values.toArray(), sep);
    }

    /** Joins values[from..to) with sep. */
    public static String join(Object[] values, int from, int to, String sep) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from) b.append(sep);
            // A null element is written as "null" by StringBuilder.append.
            b.append(values[i]);
        }
        return b.toString();
    }

    public static String bytesToHexString(byte[] b) {
        return bytesToHexString(b, "");
    }

    public static String bytesToHexString(byte[] b, String sep) {
        if (b == null) return null;
        StringBuilder s = new StringBuilder(b.length * (2 + sep.length()));
        for (int i = 0; i < b.length; i++) {
            if (i > 0) s.append(sep);
            // Masking after the shift drops the sign-extended bits, so byte -1 gives "FF".
            s.append(HEX[(b[i] >> 4) & 15]).append(HEX[b[i] & 15]);
        }
        return s.toString();
    }

    /** Parses the hex digits src[from..to) as one character. */
    public static char hexStringToChar(String src, int from, int to) {
        // The cast keeps only the low 16 bits, so "1F600" gives 0xF600; non-hex text throws
        // NumberFormatException.
        return (char) Integer.parseInt(src.substring(from, to), 16);
    }

    public static String encodeBase64(byte[] b) {
        // Standard alphabet with '=' padding and no line breaks; Base64Util.decode reads it back.
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    public static String URLSafeEncodeBase64(byte[] b) {
        // URL-safe alphabet with '-' and '_' and no padding, so two bytes give three characters
        // instead of four.
        return b == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public static String URLSafeEncodeBase64(String s) {
        // The String is encoded as UTF-8 here, not the ISO-8859-1 used by one-argument
        // stringToBytes.
        return URLSafeEncodeBase64(stringToBytes(s, "UTF-8"));
    }

    /** Parses "ll", "ll_CC" or "ll_CC_variant" (also with '-'). */
    public static Locale stringToLocale(String s) {
        if (s == null) return null;
        // The limit of 3 keeps a variant containing '_' whole: "de_DE_x_y" gives de, DE and "x_y".
        String[] p = s.trim().split("[_-]", 3);
        if (p.length == 1) return new Locale(p[0]);
        if (p.length == 2) return new Locale(p[0], p[1]);
        return new Locale(p[0], p[1], p[2]);
    }
}
