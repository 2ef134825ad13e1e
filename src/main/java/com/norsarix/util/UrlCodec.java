/*
 * Percent-encodes text for URLs and decodes it back, with the flags choosing the byte charset for
 * both directions through charsetOf. Every encode overload ends in the three-argument form, and
 * every decode call ends in the two-argument form. Encoding keeps ASCII letters, digits,
 * UNRESERVED and the caller's safe characters, and writes every other character as uppercase %XX
 * of its bytes. Decoding gathers consecutive escapes into one byte run, so a multi-byte character
 * comes back whole.
 */
package com.norsarix.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * URL (percent) encoding and decoding.
 * Flags: FORM (1) writes a space as '+'; PATH (128) and UTF8 (512) select UTF-8, otherwise ISO-8859-1 is used.
 */
public class UrlCodec {

    public static final int FORM = 1;
    public static final int PATH = 128;
    public static final int UTF8 = 512;

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String UNRESERVED = "-_.*~";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static Charset charsetOf(int flags) {
        // Either PATH or UTF8 is enough for UTF-8; flags 0 or 1 (FORM only) give ISO-8859-1.
        return (flags & (PATH | UTF8)) != 0 ? UTF_8 : LATIN1;
    }

    public static String encode(String s) {
        return encode(s, 0);
    }

    public static String encode(String s, int flags) {
        return encode(s, flags, "");
    }

    /** Encodes s, leaving the characters of safeChars as they are. */
    public static String encode(String s, String safeChars) {
        return encode(s, 0, safeChars);
    }

    /** Encodes s as the flags say, leaving the characters of safeChars as they are. */
    public static String encode(String s, int flags, String safeChars) {
        if (s == null) return null;
        Charset cs = charsetOf(flags);
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // safeChars must be non-null because indexOf is called on it; the overloads without it
            // pass an empty string.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || UNRESERVED.indexOf(c) >= 0 || safeChars.indexOf(c) >= 0) {
                b.append(c);
            } else if (c == ' ' && (flags & FORM) != 0) {
                b.append('+');
            } else {
                // A high surrogate is encoded together with the char after it, so under UTF-8
                // U+1F600 becomes %F0%9F%98%80; a char ISO-8859-1 can't map turns into the
                // replacement byte '?', written as %3F.
                int end = i + (Character.isHighSurrogate(c) && i + 1 < s.length() ? 2 : 1);
                for (byte x : s.substring(i, end).getBytes(cs)) {
                    // The mask keeps negative bytes in range: 0xC3 is -61, (-61 >> 4) & 15 is 12
                    // and -61 & 15 is 3, giving "%C3".
                    b.append('%').append(HEX[(x >> 4) & 15]).append(HEX[x & 15]);
                }
                // Set to end - 1 so that the loop's i++ moves past both chars of a surrogate pair.
                i = end - 1;
            }
        }
        return b.toString();
    }

    public static String decode(String s) {
        return decode(s, 0);
    }

    /** Decodes %XX sequences; '+' stands for a space except in path-only mode. Malformed escapes are kept. */
    public static String decode(String s, int flags) {
        if (s == null) return null;
        // '+' becomes a space unless PATH is set without FORM: with flags 0 or 1, "a+b" decodes to
        // "a b", and with PATH (128) it stays "a+b".
        boolean plus = (flags & PATH) == 0 || (flags & FORM) != 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        StringBuilder b = new StringBuilder(s.length());
        Charset cs = charsetOf(flags);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An escape needs two hex digits after '%', in either case; anything else falls
            // through and the '%' is copied as it stands.
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
                continue;
            }
            // Pending bytes become text only when a plain char arrives, so under UTF-8 "%C3%A9x"
            // decodes to "éx" and not to two separate bytes.
            if (out.size() > 0) {
                b.append(new String(out.toByteArray(), cs));
                out.reset();
            }
            b.append(c == '+' && plus ? ' ' : c);
        }
        // Flushes the bytes still pending when the input ends inside a run of escapes.
        if (out.size() > 0) b.append(new String(out.toByteArray(), cs));
        return b.toString();
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
