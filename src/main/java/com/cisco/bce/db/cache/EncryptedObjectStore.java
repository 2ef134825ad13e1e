/*
 * Serializes objects through a password-based cipher stream and reads them back the same way. The
 * constructor derives the key once. Each read or write then re-initialises the shared cipher in
 * the needed mode with the same salt and iteration count. Data written under a password can
 * therefore be read by a new instance built from the same password and salt.
 */
package com.cisco.bce.db.cache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedObjectStore {

    /**
     * Resolved through the installed JCE providers; getInstance throws NoSuchAlgorithmException if
     * none supports this name.
     */
    private static String algorithm = "PBEWITHSHA256AND256BITAES-CBC-BC";
    private PBEParameterSpec params;
    private SecretKey key;
    private Cipher cipher;

    public EncryptedObjectStore(char[] keyStr)
        throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // Uses a fixed salt, so every instance built from the same password derives the same key
        // and parameters, which lets readEncryptedFile decrypt what writeEncryptedFile wrote.
        this(keyStr, "NOTUSED".getBytes());
    }

    public EncryptedObjectStore(char[] keyStr, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        int count = 20; // Hash iteration count
        params = new PBEParameterSpec(salt, count);
        // The salt and count stay in params rather than the key spec and are supplied at each
        // cipher init.
        key = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(keyStr));
        cipher = Cipher.getInstance(algorithm);
    }

    public Object readObject2(FileInputStream fs)
        throws IOException, ClassNotFoundException,
        InvalidAlgorithmParameterException, InvalidKeyException {
        // Re-initialised on each call so one instance can alternate between decrypting and
        // encrypting.
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        CipherInputStream decryptStream = new CipherInputStream(fs, cipher);
        Object obj = new ObjectInputStream(decryptStream).readObject();
        // Closing the cipher stream also closes fs.
        decryptStream.close();
        return obj;
    }

    public void writeObject2(FileOutputStream fs, Object object)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException {
        cipher.init(Cipher.ENCRYPT_MODE, key, params);
        CipherOutputStream encryptStream = new CipherOutputStream(fs, cipher);
        ObjectOutputStream objStream = new ObjectOutputStream(encryptStream);
        objStream.writeObject(object);
        // Closing the cipher stream finishes the cipher and closes fs.
        encryptStream.close();
    }

}
