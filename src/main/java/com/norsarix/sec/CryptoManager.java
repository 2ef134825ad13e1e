/*
 * Encrypts and decrypts values with ARC4 under a raw key, optionally compressing before
 * encryption. Every public form ends in crypt, which builds a fresh cipher per call, so each call
 * starts the keystream from its beginning and the same key and input always give the same output.
 * The byte forms ignore the base64 flag; only the String forms use it, to choose between base64
 * text and one ISO-8859-1 character per byte.
 */
package com.norsarix.sec;

import com.norsarix.sec.algorithms.ARC4;
import com.norsarix.sec.token.Token;
import com.norsarix.util.Base64Util;
import com.norsarix.util.StringConversion;
import com.norsarix.util.aj;

import java.io.IOException;

/**
 * Symmetric encryption of short values with a raw key. Only "ARC4" (whole key, no prerun) is offered.
 * The flags are: compress (zlib before encrypting, inflate after decrypting) and, for the String
 * forms, base64 text (otherwise the cipher bytes are carried as ISO-8859-1 characters).
 * String data is taken as UTF-8.
 */
public class CryptoManager {

    public static byte[] encrypt(byte[] key, String alg, byte[] data, boolean compress, boolean base64) {
        if (compress) {
            try {
                data = aj.compress(data);
            } catch (IOException e) {
                throw new IllegalStateException("compression failed: " + e.getMessage());
            }
        }
        // Compression runs before encryption, so decrypt must run crypt first and inflate
        // afterwards; the two orders must stay mirrored.
        return crypt(key, alg, data);
    }

    public static String encrypt(byte[] key, String alg, String data, boolean compress, boolean base64) {
        // Text is encoded as UTF-8 here and decoded as UTF-8 in the String decrypt, so both sides
        // must keep the same charset.
        byte[] out = encrypt(key, alg, StringConversion.stringToBytes(data, "UTF-8"), compress, base64);
        // Without base64 each cipher byte becomes one char 0-255, which the one-argument
        // stringToBytes in decrypt turns back into the same bytes.
        return base64 ? StringConversion.encodeBase64(out) : StringConversion.bytesToString(out);
    }

    /** Encrypts with the token's value as the key. */
    public static String encrypt(Token token, String alg, String data, boolean compress, boolean base64) {
        return encrypt(token.getValue(), alg, data, compress, base64);
    }

    public static byte[] decrypt(byte[] key, String alg, byte[] data, boolean compress, boolean base64) {
        byte[] out = crypt(key, alg, data);
        if (compress) {
            out = aj.decompress(out);
            // Without compress there is no such check, since ARC4 returns output of the input's
            // length for any key.
            if (out == null) throw new IllegalArgumentException("corrupt compressed data");
        }
        return out;
    }

    public static String decrypt(byte[] key, String alg, String data, boolean compress, boolean base64) {
        // Must mirror the String encrypt: base64 text, or the ISO-8859-1 byte-per-char form.
        byte[] in = base64 ? Base64Util.decode(data) : StringConversion.stringToBytes(data);
        return StringConversion.bytesToString(decrypt(key, alg, in, compress, base64), "UTF-8");
    }

    private static byte[] crypt(byte[] key, String alg, byte[] data) {
        // Case is ignored, so "arc4" works; any other name fails before a cipher is built.
        if (!"ARC4".equalsIgnoreCase(alg)) throw new IllegalArgumentException("unsupported algorithm " + alg);
        // keySize 0 uses the whole key and prerun 0 drops no keystream bytes.
        ARC4 arc4 = new ARC4(key, 0, 0);
        try {
            return arc4.arraycrypt(data);
        } finally {
            // The cipher state is zeroed even when arraycrypt throws, e.g. on null data.
            arc4.wipe();
        }
    }
}
