/*
 * Stores a tree of nodes on disk, each a directory named by the MD5 hex of its serialized key plus
 * a sibling .meta file that holds the node itself, encrypted with its password unless that is
 * null. put writes one file per key inside the node's directory and adds the key to the children
 * set. That set also holds the DBNodeKey of each child node, and getEntryKeys and getChildNodes
 * split it by type. Every change to children is followed by saveMeta, which rewrites the .meta
 * file under FileStore's rename-to-backup scheme so a failed write restores the previous copy.
 */
package com.cisco.bce.db.cache;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DBNode class implements a database node that contains data associated to a key.
 */
public final class DBNode implements Serializable {

    /**
     * Serves as the DBNodeKey name, so it decides the node's directory and meta path.
     */
    private String name;
    /**
     * Null means plain serialization; the same value is passed to every entry file and to every
     * child made by createChild.
     */
    private String password;
    private DBNodeKey key;
    /**
     * Mixes DBNodeKey values for child nodes with plain entry keys, and is serialized with the
     * node into its .meta file.
     */
    private HashSet<Object> children;
    /**
     * Set true in the constructor and never changed in the shown code, so saveMeta always takes
     * the backup path.
     */
    private boolean transactional;
    /**
     * Directory path without suffix; the meta file is this path plus ".meta".
     */
    private String path;

    /**
     * Throws if the directory already exists, so a given name can be created only once under a
     * root.
     */
    public DBNode(String rootPath, String nodeName, String nodePassword) throws DBException {
        super();
        name = nodeName;
        password = nodePassword;
        // DBNodeKey(this) reads getName(), so this line must follow the name assignment.
        key = new DBNodeKey(this);
        children = new HashSet<Object>();
        transactional = true;
        try {
            // For example, root /db and name users give /db/ followed by the MD5 hex of the
            // serialized DBNodeKey for users.
            path = FileStore.joinPath(rootPath, FileStore.checksum(key));
            File p = new File(path);
            if (p.exists()) {
                throw new DBException("Node already exists!");
            } else if (!p.mkdirs()) {
                throw new DBException("Can't create node directory");
            }
            // Deletes any leftover .meta.rback; without this, beginTransaction in saveMeta would
            // throw "Other transaction still in progress".
            FileStore.commitTransaction(path.concat(".meta"));
            saveMeta();
        } catch(Exception e1) {
            // Both DBExceptions thrown above are caught here too and rewrapped with this prefix.
            throw new DBException("Fatal on saving node: " + e1.getMessage());
        }
    }

    // Writes this node to its .meta file, keeping a backup until the write succeeds
    private synchronized void saveMeta() throws DBException {
        final String metaFile = path.concat(".meta");
        try {
            // On the first save no .meta exists yet, so the rename fails and its false result is
            // ignored; later saves move the old file to .meta.rback.
            if (transactional) FileStore.beginTransaction(metaFile);
            FileStore.saveFile(metaFile, this, password);
            if (transactional) FileStore.discardBackup(metaFile);
        } catch (Exception e1) {
            // Deletes the partly written file and renames the backup back into place.
            if (transactional) FileStore.rollback(metaFile);
            throw new DBException("Fatal on saving node: " + e1.getMessage());
        }
    }

    /**
     * The child's directory and .meta go inside this node's directory with the same password; if
     * the child already exists, the constructor throws before children changes.
     */
    public DBNode createChild(String nodeName) throws DBException {
        final DBNode node = new DBNode(path, nodeName, password);
        children.add(node.getKey());
        saveMeta();
        return node;
    }

    /**
     * A missing file, a wrong password or a stored object of another type all surface as
     * DBException.
     */
    public Object get(Object key, Class<?> type) throws DBException {
        if (!(key instanceof Serializable)) {
            throw new IllegalArgumentException("Key is not serializable");
        }
        try {
            String filePath = FileStore.joinPath(path, FileStore.checksum(key));
            return FileStore.readFileWithPassword(filePath, type, password);
        } catch (Exception e1) {
            throw new DBException("Error on get: " + e1.getMessage());
        }
    }

    /**
     * Gives the same path that put and get use, so callers can locate an entry's file without
     * reading it.
     */
    public String keyPath(Object key) throws DBException {
        try {
            return FileStore.joinPath(path, FileStore.checksum(key));
        } catch (IOException e1) {
            throw new DBException("Fatal on building search key: " + e1.getMessage());
        }
    }

    public HashSet<DBNodeKey> getChildNodes() {
        final HashSet<DBNodeKey> result = new HashSet<DBNodeKey>();
        for (Object key : children) {
            if (key instanceof DBNodeKey) {
                result.add((DBNodeKey) key);
            }
        }
        return result;
    }

    /**
     * The value file is written before the key is recorded; putting an existing key overwrites its
     * file and leaves children unchanged, since it is a set.
     */
    public void put(Object key, Object value) throws DBException {
        if (!(key instanceof Serializable) || !(value instanceof Serializable)) {
            throw new IllegalArgumentException("Key or value are not serializable");
        }
        try {
            String filePath = FileStore.joinPath(path, FileStore.checksum(key));
            FileStore.saveFile(filePath, value, password);
            children.add(key);
            saveMeta();
        } catch (Exception e1) {
            throw new DBException("Error on put: " + e1.getMessage());
        }
    }

    public DBNode getChild(String childName) throws DBException {
        try {
            // The key depends only on the name, so its checksum matches the one createChild used,
            // and this finds the child's .meta file.
            String childPath = FileStore.joinPath(path, FileStore.checksum(new DBNodeKey(childName)).concat(".meta"));
            return (DBNode) FileStore.readFileWithPassword(childPath, DBNode.class, password);
        } catch(Exception e1) {
            throw new DBException("Error on get: " + e1.getMessage());
        }
    }

    /**
     * Returns a directory beside the entry's file, named with a ".raw" suffix, and creates it on
     * the first call; an existing directory is reused.
     */
    public String getRawPath(Object key) throws DBException {
        final String rawPath = keyPath(key).concat(".raw");
        final File rpf = new File(rawPath);
        if (!rpf.exists() && !rpf.mkdirs()) {
            throw new DBException("Fatal on create path: " + rawPath);
        }
        return rawPath;
    }

    public HashSet<Object> getEntryKeys() {
        final HashSet<Object> result = new HashSet<Object>();
        for (Object key : children) {
            if (!(key instanceof DBNodeKey)) {
                result.add(key);
            }
        }
        return result;
    }

    public String getPath() {
        return path;
    }

    /**
     * True only when the name is recorded in children and both the directory and the .meta file
     * are on disk; a checksum failure is logged and gives false.
     */
    public boolean hasChild(String nodeName) {
        boolean result = false;
        try {
            DBNodeKey nodeKey = new DBNodeKey(nodeName);
            String childPath = keyPath(nodeKey);
            File childDir = new File(childPath);
            File childMeta = new File(childPath.concat(".meta"));
            if (children.contains(nodeKey) && (childDir.exists()) && (childMeta.exists())) {
                result = true;
            }
        } catch(DBException f1) {
            Logger.getLogger(DbNodes.class.getName()).log(Level.SEVERE, "Fatal while searching node:", f1);
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public DBNodeKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        // sizeOf returns the summed byte lengths of all files under the directory.
        return "NoSQL DBNode [name=" + name
               + ", path=" + path
               + "] total size: (K) " + FileStore.sizeOf(new File(path));
    }

}
