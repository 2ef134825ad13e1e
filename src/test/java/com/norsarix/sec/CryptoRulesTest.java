package com.norsarix.sec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norsarix.sec.algorithms.ARC4;
import com.norsarix.util.Base64Util;
import com.norsarix.util.StringConversion;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CryptoRulesTest {

    private static byte[] latin1(String s) {
        return StringConversion.stringToBytes(s);
    }

    @Test
    public void arc4KeySizeAndPrerun() {
        byte[] plain = latin1("Plaintext");
        assertEquals("BBF316E8D940AF0AD3", StringConversion.bytesToHexString(new ARC4(latin1("Key"), 0, 0).arraycrypt(plain)));
        // key size 3 uses only "Key"
        assertEquals("BBF316E8D940AF0AD3", StringConversion.bytesToHexString(new ARC4(latin1("KeyXYZ"), 3, 0).arraycrypt(plain)));
        // prerun 256 drops the first 256 keystream bytes
        byte[] stream = new ARC4(latin1("Key"), 0, 0).arraycrypt(new byte[260]);
        assertArrayEquals(Arrays.copyOfRange(stream, 256, 260), new ARC4(latin1("Key"), 0, 256).arraycrypt(new byte[4]));
    }

    @Test
    public void digestNamesAreNormalised() throws Exception {
        byte[] data = latin1("123456789");
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), Base64Util.digest("SHA1", data));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), Base64Util.digest("sha256", data));
        assertEquals("CBF43926", StringConversion.bytesToHexString(Base64Util.digest("CRC-32", data)));
    }

    @Test
    public void storedPasswordDecryptsWithTrafficKey() {
        byte[] key = latin1("traffic-key");
        String password = "pässwörd €";
        String stored = CryptoManager.encrypt(key, "ARC4", password, false, true);
        assertEquals(password, CryptoManager.decrypt(key, "ARC4", stored, false, true));
    }
}
