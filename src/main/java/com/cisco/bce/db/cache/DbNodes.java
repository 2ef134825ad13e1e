/*
 * Static helpers that create, test for and load top-level nodes by parent path and name. They
 * compute the same parent/MD5.meta path that DBNode writes its meta file to.
 */
package com.cisco.bce.db.cache;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DbNodes {
    
    public static DBNode createNode(String parentPath, String name, String password) throws DBException {
        DBNode dbn = new DBNode(parentPath, name, password);
        return dbn;
    }
    
    /**
     * Checks only the .meta file, not the node's directory; a checksum failure is logged and
     * reported as absent.
     */
    public static boolean exists2(String parentPath, String name) {
        boolean exists;
        try {
            final String key = metaPath(parentPath, name);
            final File f = new File(key);
            exists = f.exists();
        } catch (IOException e1) {
            Logger.getLogger(DbNodes.class.getName()).log(Level.SEVERE, "Fatal while searching DB:", e1);
            exists = false;
        }
        return exists;
    }
    
    /**
     * A wrong password, a missing file or an object of another class all become DBException.
     */
    public static DBNode loadNode(String parentPath, String name, String password) throws DBException {
        DBNode dbn;
        try {
            final String metaPath = metaPath(parentPath, name);
            dbn = (DBNode) FileStore.readFileWithPassword(metaPath, DBNode.class, password);
            // Removes any leftover backup of the node's directory path and of the meta
            // file itself.
            FileStore.commitTransaction(dbn.getPath());
            FileStore.commitTransaction(metaPath);
        } catch (Exception e1) {
            throw new DBException("Fatal on loading DB: " + e1.getMessage());
        }
        return dbn;
    }
    
    /**
     * For example, parent /db and name users give /db/ followed by the MD5 hex of DBNodeKey(users)
     * and ".meta", the file DBNode.saveMeta writes.
     */
    public static String metaPath(String parentPath, String name) throws IOException {
        String metaPath = FileStore.joinPath(parentPath, FileStore.checksum(new DBNodeKey(name)).concat(".meta"));
        return metaPath;
    }
    
}
