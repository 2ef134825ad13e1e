/*
 * Static file utilities for the node store: plain or password-encrypted object serialization, MD5
 * checksums of serialized objects used as file names, path joining, recursive size and a
 * one-backup transaction scheme. A write is made recoverable by calling beginTransaction to move
 * the file to .rback, then writing, then calling discardBackup on success or rollback on failure.
 * commitTransaction only deletes a leftover backup. A null password selects plain Java
 * serialization.
 */
package com.cisco.bce.db.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public final class FileStore {

    /**
     * Recurses into subdirectories; a path that is neither a file nor a listable directory yields
     * 0.
     */
    public static long sizeOf(File currentPath) {
        long totalSize;
        if (currentPath.isFile()) {
            totalSize = currentPath.length();
        } else {
            // We have a list of files
            File[] fList = currentPath.listFiles();
            totalSize = 0;
            if (fList == null) {
                return totalSize;
            }
            for (File fileEntry : fList) {
                if (fileEntry.isFile()) {
                    totalSize += fileEntry.length();
                } else {
                    totalSize += sizeOf(fileEntry);
                }
            }
        }
        return totalSize;
    }
    
    public static Serializable readFile(String filePath, Class<?> cls)
        throws IOException, ClassNotFoundException {
        File file = new File(filePath);
        FileInputStream fs = new FileInputStream(file);
        ObjectInputStream ois = new ObjectInputStream(fs);
        Object obj = ois.readObject();
        ois.close();
        // cls.cast throws ClassCastException when the stored object is not of cls.
        Serializable result = (Serializable) cls.cast(obj);
        return result;
    }
    
    public static Serializable readFileWithPassword(String filePath, Class<?> cls, String password)
        throws IOException, ClassNotFoundException, InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return (password == null) ?
            readFile(filePath, cls) :
            readEncryptedFile(filePath, password, cls);
    }
    
    public static Serializable readEncryptedFile(String filePath, String password, Class<?> cls)
        throws IOException, ClassNotFoundException,
        InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final File file = new File(filePath);
        final FileInputStream fs = new FileInputStream(file);
        final EncryptedObjectStore eos = new EncryptedObjectStore(password.toCharArray());
        final Object obj = eos.readObject2(fs);
        fs.close();
        final Serializable result = (Serializable) cls.cast(obj);
        return result;
    }
    
    /**
     * For example, joinPath("/db", "ab12") gives /db/ab12 where the separator is '/'.
     */
    public static String joinPath(String ... elements) {
        return StringUtils.join(elements, File.separatorChar);
    }
    
    /**
     * Creates the file or truncates an existing one.
     */
    public static void writeFile(Object object, String filePath) throws IOException {
        final FileOutputStream fileOut = new FileOutputStream(filePath);
        final ObjectOutputStream out = new ObjectOutputStream(fileOut);
        out.writeObject(object);
        out.close();
        fileOut.close();
    }
    
    public static void writeEncryptedFile(Object object, String path, String password)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final FileOutputStream fs = new FileOutputStream(path);
        final EncryptedObjectStore eos = new EncryptedObjectStore(password.toCharArray());
        eos.writeObject2(fs, object);
        fs.close();
    }
    
    public static void saveFile(String path, Object object, String password)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        if (password == null) {
            writeFile(object, path);
        } else {
            writeEncryptedFile(object, path, password);
        }
    }
    
    /**
     * Throws when a backup already exists, so one backup is never overwritten by a second
     * transaction; returns false when the rename fails, for example when the file does not exist
     * yet.
     */
    public static boolean beginTransaction(String filePath) throws IOException {
        final File file = new File(filePath);
        final File backupFile = new File(filePath.concat(".rback"));
        if (backupFile.exists()) {
            throw new IOException("Other transaction still in progress");
        }
        return file.renameTo(backupFile);
    }
    
    public static byte[] serialize(Object obj) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        os.close();
        return out.toByteArray();
    }
    
    /**
     * Equal serialized bytes give equal 32-character lowercase hex digests, so the same key always
     * maps to the same file name.
     */
    public static String checksum(Object obj) throws IOException {
        final byte[] b = serialize(obj);
        final String digest = DigestUtils.md5Hex(b);
        return digest;
    }
    
    /**
     * Has the same effect as commitTransaction; returns false if no backup existed.
     */
    public static boolean discardBackup(String filePath) {
        final File backupFile = new File(filePath.concat(".rback"));
        return backupFile.delete();
    }
    
    /**
     * Deletes whatever was written and restores the backup; returns false when there is no backup,
     * which leaves no file at filePath.
     */
    public static boolean rollback(String filePath) {
        final File file = new File(filePath);
        final File backupFile = new File(filePath.concat(".rback"));
        if (file.exists()) file.delete();
        return backupFile.renameTo(file);
    }
    
    /**
     * loadNode and the DBNode constructor call this to clear leftover backups.
     */
    public static boolean commitTransaction(String filePath) {
        final File backupFile = new File(filePath.concat(".rback"));
        return backupFile.delete();
    }
    
}
