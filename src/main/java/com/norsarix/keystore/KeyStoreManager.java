/*
 * Loads a JCEKS key store from a file and copies every key into a map by alias, so lookups never
 * read the store again. The constructor opens postx.home/conf/pxkeystore with an empty password
 * through loadKeyStore, which records file and password and then calls loadKeys. When the file is
 * absent, loadKeys saves the new empty store to that path. getInstance only returns the stored
 * instance and throws while it is unset.
 */
package com.norsarix.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class maintains Postx Key store management functions
 */


public class KeyStoreManager
{
    private static final Logger log = Logger.getLogger(KeyStoreManager.class);
    private static KeyStoreManager instance = null;

    private File keyStoreFile;
    private char[] password;
    private KeyStore keyStore = null;
    /**
     * Alias-to-key cache rebuilt by loadKeys; it is cleared only after load succeeds, so a failed
     * reload keeps the old entries.
     */
    private Map keys = new HashMap();

    private KeyStoreManager() throws KeyStoreException {
        File configDir = new File(System.getProperty("postx.home"), "conf/");
        // With select false, a missing file throws here instead of creating an empty store.
        loadKeyStore(new File(configDir, "pxkeystore"), null, false);
    }

    public static synchronized KeyStoreManager getInstance() throws KeyStoreException {
        if(instance == null){
            throw new KeyStoreException("The KeyStore has not been initialized with createInstance()");
        }
        return instance;
    }

    private void loadKeyStore(File file, String password, boolean select) throws KeyStoreException{
        if(!file.exists() && !select) {
            throw new KeyStoreException("KeyStore file \"" + file.getAbsolutePath() + "\" does not exist");
        } else {
            keyStoreFile = file;
            // A null password becomes an empty char array, used both to open the store and to read
            // each key.
            this.password = password == null?new char[0]:password.toCharArray();
            keyStore = KeyStore.getInstance("JCEKS");
            log.info("Loading keystore file \"" + file.getAbsolutePath() + "\"");
            loadKeys();
        }
    }

    private void saveKeyStore() throws KeyStoreException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(keyStoreFile);
            // Rewrites the whole file with the same password used for loading.
            keyStore.store(fos, password);
        } catch(GeneralSecurityException e){
            throw new KeyStoreException("Security error while saving KeyStore \'" + keyStoreFile.getAbsolutePath() + "\'", e);
        } catch(IOException e){
            throw new KeyStoreException("IO error while saving KeyStore \'" + keyStoreFile.getAbsolutePath() + "\'", e);
        } finally{
            if(fos != null) {
                try {
                fos.close();
                } catch(Exception e) {

                }
            }
        }
    }

    private void loadKeys() throws KeyStoreException {
		if(keyStoreFile == null){
			// loadKeyStore must run first to set the file.
			throw new KeyStoreException("KeyStore has not been initialised");
		}

		FileInputStream fos = null;

        try {
            // A missing file leaves fos null, so load gets a null stream and creates an empty
            // store.
            if(keyStoreFile.exists()){
                fos = new FileInputStream(keyStoreFile);
            }

            keyStore.load(fos, password);
            keys.clear();

            Enumeration aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                // Each key is read with the store password, so an entry protected by another
                // password makes getKey throw and aborts the whole load.
                Key key = keyStore.getKey(alias, password);
                keys.put(alias, key);
            }
        } catch(GeneralSecurityException e) {
            throw new KeyStoreException("Security error while loading KeyStore '" + keyStoreFile.getAbsolutePath() + "'", e);
        } catch(IOException e) {
            throw new KeyStoreException("IO error while loading KeyStore '" + keyStoreFile.getAbsolutePath() + "'", e);
        } finally {
            // This runs even when loading threw, so a missing file always ends with
            // the store being saved to that path.
            if(fos == null) {
                // The file does not exist: write out the freshly created store
                if(!keyStoreFile.exists()) {
                    // If saveKeyStore throws here, its exception replaces any one already thrown
                    // from the try block.
                    saveKeyStore();
                }
            } else {
                try {
                    fos.close();
                } catch(Exception e) {

                }
            }
        }
    }

    public Key getKey(String alias){
		// The alias is lowercased before lookup, so map entries under names with capitals cannot
		// match; an unknown alias returns null.
		return (Key)keys.get(alias.toLowerCase());
	}

    public byte[] getEncodedKey(String alias){
		// Requires a known alias: a missing one yields null and getEncoded throws
		// NullPointerException.
		return ((Key)keys.get(alias.toLowerCase())).getEncoded();
	}

}
