/*
 * Implements the RC4 keystream. The constructor runs the key schedule over the 256-entry state.
 * Each arraycrypt call then XORs data with the next keystream bytes, so the position carries over
 * between calls on one instance.
 */
package com.norsarix.sec.algorithms;

import java.util.Arrays;

/**
 * The ARC4 stream cipher, with a key cut to keySize bytes (0 = whole key) and the first
 * prerun keystream bytes dropped.
 */
public class ARC4 {

    private final int[] s = new int[256];
    /**
     * Both indices start at 0 and advance only in nextByte; wipe puts them back to 0.
     */
    private int i, j;

    public ARC4(byte[] key, int keySize, int prerun) {
        // keySize 0, a negative keySize, or one at or above the key length uses the whole key. A
        // 16-byte key with keySize 5 uses bytes 0-4. An empty key makes n % len throw
        // ArithmeticException.
        int len = keySize > 0 && keySize < key.length ? keySize : key.length;
        for (int n = 0; n < 256; n++) s[n] = n;
        for (int n = 0, k = 0; n < 256; n++) {
            // Masking with 0xff turns a signed key byte into 0-255.
            k = (k + s[n] + (key[n % len] & 0xff)) & 0xff;
            swap(n, k);
        }
        // These keystream bytes are generated and discarded before any data is processed.
        for (int n = 0; n < prerun; n++) nextByte();
    }

    private void swap(int a, int b) {
        int t = s[a];
        s[a] = s[b];
        s[b] = t;
    }

    private int nextByte() {
        i = (i + 1) & 0xff;
        j = (j + s[i]) & 0xff;
        swap(i, j);
        return s[(s[i] + s[j]) & 0xff];
    }

    /** Encrypts or decrypts (the same operation) a copy of data. */
    public byte[] arraycrypt(byte[] data) {
        byte[] out = new byte[data.length];
        // To decrypt, call this on a fresh instance built with the same key, keySize and prerun.
        for (int n = 0; n < data.length; n++) out[n] = (byte) (data[n] ^ nextByte());
        return out;
    }

    public void wipe() {
        Arrays.fill(s, 0);
        i = j = 0;
    }
}
