/*
 * Keeps one shared SecureRandom for the program and maps loose digest names onto standard
 * MessageDigest names, adding a CRC32 digest. It also encrypts data under a token's value with a
 * cipher taken from the platform. The CRC32 digest is a MessageDigest subclass, so callers such as
 * Base64Util.digest treat it like any other algorithm.
 */
package com.norsarix.sec;

import com.norsarix.sec.token.Token;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Random numbers, digests and key wrapping.
 */
public class CryptoUtils {

    /**
     * Shared by every caller; SecureRandom can be used from several threads.
     */
    private static final SecureRandom PRNG = new SecureRandom();

    public static Random getPRNG() {
        // Callers get the SecureRandom itself, typed as Random, so their draws come from the same
        // generator.
        return PRNG;
    }

    public static void randomBytes(byte[] b) {
        PRNG.nextBytes(b);
    }

    /**
     * A MessageDigest for the given name. Names are normalised ("SHA1" and "sha256" become "SHA-1" and
     * "SHA-256"); "CRC-32" gives the 4-byte big-endian CRC32 of the data.
     */
    public static MessageDigest getMessageDigestInstance(String alg) throws NoSuchAlgorithmException {
        if (alg == null) throw new NoSuchAlgorithmException("null");
        // Upper-casing with the root locale keeps the result independent of the default locale.
        String name = alg.trim().toUpperCase(java.util.Locale.ROOT);
        if (name.equals("CRC-32") || name.equals("CRC32")) return new Crc32Digest();
        // "SHA256" becomes "SHA-256" and "SHA1" becomes "SHA-1". "SHA-256" and "MD5" do not match
        // the pattern and pass unchanged.
        if (name.matches("SHA\\d+")) name = name.equals("SHA1") ? "SHA-1" : "SHA-" + name.substring(3);
        return MessageDigest.getInstance(name);
    }

    /** Encrypts data with AES (ECB, PKCS5 padding) under the token's value, cut to a valid AES key length. */
    public static byte[] wrap(Token token, String alg, byte[] data) throws IOException {
        byte[] key = token.getValue();
        // A key of 32 or more bytes is cut to 32, one of 24-31 bytes to 24, and anything shorter
        // to 16. copyOf pads a short key with zeros, so a 10-byte key gets 6 zero bytes.
        int len = key.length >= 32 ? 32 : key.length >= 24 ? 24 : 16;
        byte[] k = Arrays.copyOf(key, len);
        try {
            // alg names both the transformation and the key algorithm, e.g. "AES" gives
            // "AES/ECB/PKCS5Padding".
            Cipher c = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Any cipher failure, including an unknown alg or a bad key length, becomes an
            // IOException that keeps only the message.
            throw new IOException("cannot wrap with " + alg + ": " + e.getMessage());
        } finally {
            // Only the local copy is zeroed; the array that getValue returned is not touched here.
            Arrays.fill(k, (byte) 0);
        }
    }

    private static final class Crc32Digest extends MessageDigest {
        /**
         * A new digest, and so a new CRC32, is made on every getMessageDigestInstance call.
         */
        private final CRC32 crc = new CRC32();

        Crc32Digest() {
            super("CRC-32");
        }

        @Override
        protected int engineGetDigestLength() {
            return 4;
        }

        @Override
        protected void engineUpdate(byte input) {
            crc.update(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            crc.update(input, offset, len);
        }

        @Override
        protected byte[] engineDigest() {
            long v = crc.getValue();
            // Resetting after reading lets the same digest start a new computation, as
            // MessageDigest.digest expects.
            crc.reset();
            // Big-endian order: a CRC of 0x12345678 gives the bytes 12 34 56 78.
            return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        }

        @Override
        protected void engineReset() {
            crc.reset();
        }
    }
}
