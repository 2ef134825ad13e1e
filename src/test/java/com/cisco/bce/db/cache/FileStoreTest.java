/*
 * Round-trips a HashMap through FileStore in the app's files folder. saveFile writes the map under
 * a password, readFileWithPassword reads it back as the given class, and the same read with any
 * other password must throw.
 */
package com.cisco.bce.db.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted store that keeps the app's cached values in its files folder. */
@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {

    @Test
    public void encryptedFileReadsBackOnlyWithItsPassword() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String path = FileStore.joinPath(dir.getPath(), "cache.bin");
        HashMap<String, String> value = new HashMap<>();
        value.put("subject", "Quarterly report");
        FileStore.saveFile(path, value, "s3cret");

        // assertEquals compares map entries, so the value read back only needs the same contents,
        // not the same instance.
        assertEquals(value, FileStore.readFileWithPassword(path, HashMap.class, "s3cret"));
        try {
            // Any exception counts as a refusal; reaching fail means the wrong password decoded
            // the file.
            FileStore.readFileWithPassword(path, HashMap.class, "wrong");
            fail("a wrong password must not read the file");
        } catch (Exception expected) {
        }
    }
}
