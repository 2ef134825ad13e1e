/*
 * Decodes base64 with the JDK MIME decoder and offers byte-array helpers. Digests go through
 * CryptoUtils, so the same name normalisation and CRC-32 support apply. decode, copy and wipe
 * return null, or do nothing, on null input.
 */
package com.norsarix.util;

import com.norsarix.sec.CryptoUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 decoding and the byte-array helpers around it (digest, copy, wipe).
 */
public class Base64Util {

    /** Decodes base64 text; whitespace and line breaks are ignored. */
    public static byte[] decode(String s) {
        // The MIME decoder skips any character outside the base64 alphabet, not only whitespace.
        // Bad padding still throws IllegalArgumentException.
        return s == null ? null : Base64.getMimeDecoder().decode(s);
    }

    /** Decodes base64 text given as bytes. */
    public static byte[] decode(byte[] b) {
        return b == null ? null : Base64.getMimeDecoder().decode(b);
    }

    /**
     * The digest of a typed offline password (SHA-1 of its bytes). An offline envelope key is made from
     * this digest, so a builder given the password or its SHA-1 ("SHAed" password) gets the same key.
     */
    public static byte[] decodeBytes(byte[] password) {
        // Nothing is decoded here; the result is the 20-byte SHA-1 of the given bytes.
        return digest("SHA-1", password);
    }

    /** Digest with a normalised algorithm name ("SHA1", "sha256", "SHA-256", "CRC-32", ...). */
    public static byte[] digest(String alg, byte[] data) {
        try {
            return CryptoUtils.getMessageDigestInstance(alg).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes unchecked, so callers need no try block.
            throw new IllegalArgumentException("unknown digest " + alg);
        }
    }

    public static byte[] copy(byte[] b) {
        return b == null ? null : b.clone();
    }

    public static void wipe(byte[] b) {
        if (b != null) Arrays.fill(b, (byte) 0);
    }
}
