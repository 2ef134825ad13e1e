/*
 * Runs AES-CBC with PKCS5 padding through the platform Cipher. Both public methods pass their key,
 * IV and data to one shared routine and differ only in the cipher direction. The mode and padding
 * arguments are never read, so CBC and PKCS5 are used whatever values are passed.
 */
package com.norsarix.sec.algorithms;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. The key is cut to the longest valid AES length it covers.
 */
public class AES {

    /** mode 2 = CBC; padding 3 = PKCS5. The provider argument is not used. */
    public static byte[] decrypt(byte[] key, int mode, byte[] iv, int padding, byte[] data, Object provider)
            throws GeneralSecurityException {
        return crypt(Cipher.DECRYPT_MODE, key, iv, data);
    }

    /** The reverse of decrypt, with the same arguments. */
    public static byte[] encrypt(byte[] key, int mode, byte[] iv, int padding, byte[] data, Object provider)
            throws GeneralSecurityException {
        return crypt(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    private static byte[] crypt(int op, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        // A key of 32 or more bytes is cut to 32, one of 24-31 bytes to 24, and anything shorter
        // to 16, zero-padded. For example, a 20-byte key uses its first 16 bytes.
        int len = key.length >= 32 ? 32 : key.length >= 24 ? 24 : 16;
        byte[] k = Arrays.copyOf(key, len);
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // For AES-CBC the IV must be 16 bytes, or init throws.
            c.init(op, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            return c.doFinal(data);
        } finally {
            // The trimmed copy is zeroed even on failure; the caller's key array is not changed.
            Arrays.fill(k, (byte) 0);
        }
    }
}
