/*
 * Stores values and files for each account authority in an encrypted tree of DBNodes kept under a
 * base path. Each public call splits the Uri into a path, opens or creates the authority's root
 * node, and walks the tree recursively to write, read, materialize, size or delete the addressed
 * entry. keepFile keeps a file for 60000 ms, one minute from now, and keepFileUntil reports
 * retention to the StorageListener.
 */
package com.cisco.bce.applicationController;

import android.net.Uri;

import com.cisco.bce.db.cache.DBException;
import com.cisco.bce.db.cache.DBNode;
import com.cisco.bce.db.cache.DBNodeKey;
import com.cisco.bce.db.cache.DbNodes;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.mail.internet.XmlConfig;
import com.norsarix.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.xml.sax.SAXException;

/**
 * The storage represents itself as a tree of DBNodes. The path segments of a Uri
 * address the child nodes, and the last segment names a value in the last node.
 */
public class EncryptedStorage implements ContentStorage {

    /**
     * Password given to DbNodes whenever an authority's root node is loaded or created.
     */
    private static final String ENCRYPTED_PASS = "<storage-password>";
    private final String configDirName = "Configs";

    /**
     * Notified when a file should be kept until a given time.
     */
    private StorageListener listener;
    /**
     * Root directory under which every authority's node tree lives.
     */
    private String basePath;


    public EncryptedStorage(String basePath, StorageListener listener) {
        this.listener = listener;
        this.basePath = basePath;
    }

    /**
     * Makes path with last element replaced by the text after the last '/' of the uri string.
     */
    private List replaceLastSegment(String uri, List<String> path) {
        String lastValue = uri.substring(uri.lastIndexOf("/") + 1);
        List result = new ArrayList(path);
        // Works on a copy so the caller's segment list is not changed.
        result.set(result.size() - 1, (Object)lastValue);
        return result;
    }

    /**
     * writes value based on position in a headers tree, creating missing child nodes
     * @param path tree of headers in form: name, name, ..., value
     * @throws DBException
     */
    private void writeValue(int index, DBNode tree, List<String> path, Object value) throws DBException {

        // At the last element the value is put into the current node; earlier elements are child
        // names. For [inbox, msg1, body], nodes inbox and msg1 are walked or created and body is
        // stored in msg1.
        if (index == path.size() - 1) {
            tree.put(path.get(index), value);
        } else {
            // Missing children are created on the way down, so writing never fails for an absent
            // branch.
            if (!tree.hasChild(path.get(index))) {
                writeValue(index + 1, tree.createChild(path.get(index)), path, value);
            } else {
                writeValue(index + 1, tree.getChild(path.get(index)), path, value);
            }
        }
    }

    /**
     * Reads the bytes of the file from the storage and writes them to the hard drive
     * to keep 1:1 copy
     *
     * @param index  position in the path being resolved
     * @param tree   DBNode that contains actual data based on path[index]
     * @param path   tree of headers
     */
    private File materializeFile(int index, DBNode tree, List<String> path) throws DBException, IOException {
        String headerName = path.get(index);
        File file;
        if (index == path.size() - 1) {
            // Unlike writeValue, intermediate children are fetched without being created, so a
            // missing branch fails the lookup.
            String rawFolder = tree.getRawPath(headerName);
            String prefix = "attach_";
            // A leading "attach_" is stripped from the file name, so "attach_report.pdf" becomes
            // "report.pdf" inside the entry's raw folder.
            String fileName = headerName.startsWith(prefix) ? headerName.substring(prefix.length()) : headerName;
            file = new File(rawFolder + "/" + fileName);

            // An existing file is returned as-is, so bytes are written only the first time.
            if (!file.exists()) {
                // writes the stored bytes out to the raw file
                byte[] value = (byte[]) tree.get(headerName, Serializable.class);
                FileOutputStream fos = null;
                boolean written = false;
                try {
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(value);
                    } finally {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    }
                    written = true;
                } finally {
                    // A failed write removes the partial file, so a later call will try again.
                    if (!written) {
                        file.delete();
                    }
                }
            }
        } else {
            file = materializeFile(index + 1, tree.getChild(headerName), path);
        }
        return file;
    }

    private Object readValue(int index, DBNode tree, List<String> path) throws DBException {
        String headerName = path.get(index);
        if (index == path.size() - 1) {
            // The last element names an entry inside the node, read as a Serializable.
            return tree.get(headerName, Serializable.class);
        } else {
            return readValue(index + 1, tree.getChild(headerName), path);
        }
    }

    private long fileSize(int index, DBNode tree, List<String> path) throws DBException {
        String headerName = path.get(index);
        if (index == path.size() - 1) {
            // Here the last element is taken as a child node, and the size is measured on that
            // node's path.
            return com.cisco.bce.utils.FileUtils.getFileSize(new File(tree.getChild(headerName).getPath()));
        } else {
            return fileSize(index + 1, tree.getChild(headerName), path);
        }
    }

    public DBNode openDatabase(String authority) {
        String rootPath = this.getBasePath();
        DBNode node = null;

        // An existing database for the authority is opened with the password; otherwise a new one
        // is created.
        if (DbNodes.exists2(rootPath, authority)) {
            try {
                node = DbNodes.loadNode(rootPath, authority, ENCRYPTED_PASS);
            } catch (DBException ex) {
                // Failures are only logged, so null is returned and the caller's recursion fails
                // inside its own try block.
                Logger.getLogger(EncryptedStorage.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                node = DbNodes.createNode(rootPath, authority, ENCRYPTED_PASS);
            } catch (DBException ex) {
                Logger.getLogger(EncryptedStorage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The caller gets the root node for the authority, or null if loading or creating it
        // failed.
        return node;
    }

    /**
     * If the data and files were not materialized into file, materialize them and return its location
     * @throws FileNotFoundException
     */
    @Override
    public File getFile(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // A Uri with no path segments cannot address an entry and is rejected.
        if (segments.size() > 0) {
            List path = replaceLastSegment(uri.toString(), segments);
            try {
                return materializeFile(0, openDatabase(uri.getAuthority()), path);
            } catch (Exception e) {
                // Every failure, including a missing node or entry, becomes FileNotFoundException
                // without the cause.
                throw new FileNotFoundException();
            }
        } else {
            throw new FileNotFoundException("Wrong Uri");
        }
    }

    public String getBasePath() {
        return basePath;
    }

    public void deleteAt(int index, DBNode tree, List<String> path) throws DBException {
        String headerName = path.get(index);
        if (index == path.size() - 1) {
            // The last element is a child node; its directory is removed recursively along with
            // its sibling ".meta" and ".raw" files.
            String threadDir = tree.getChild(headerName).getPath();
            FileUtils.deleteDirectory(new File(threadDir), true);
            new File(threadDir.concat(".meta")).delete();
            new File(threadDir.concat(".raw")).delete();
        } else {
            deleteAt(index + 1, tree.getChild(headerName), path);
        }
    }

    /**
     * stores the value at the node path given by the uri
     * @throws IOException
     */
    @Override
    public void putObject(Uri uri, Object value) throws IOException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            List<String> path = replaceLastSegment(uri.toString(), segments);
            try {
                writeValue(0, openDatabase(uri.getAuthority()), path, value);
            } catch (Exception e) {
                // Any failure from opening or walking the tree is wrapped as the IOException
                // cause.
                throw new IOException(e);
            }
        } else {
            throw new IOException("Wrong Uri");
        }
    }

    /**
     * Clears the raw data of a tree depth-first: child nodes first, then each entry's raw
     * directory in this node.
     */
    public void wipeAll(DBNode tree) throws DBException {
        for (DBNodeKey key : (HashSet<DBNodeKey>) tree.getChildNodes()) {
            wipeAll(tree.getChild(key.getName()));
        }
        for (Object key : tree.getEntryKeys()) {
            String dir = tree.getRawPath(key);
            FileUtils.deleteDirectory(new File(dir), true);
        }
    }

    /**
     * Marks the file to be kept for the default period from now
     */
    @Override
    public void keepFile(File file) {
        // values in milliseconds
        keepFileUntil(file, System.currentTimeMillis() + 60000L);
    }

    /**
     * Marks file to keep it till proposed time
     */
    @Override
    public void keepFileUntil(File file, long endTime) {
        // Retention is handled by the listener; this class only passes the file and end time on.
        listener.onFileKept(this, file, endTime);
    }

    /**
     * Get an object or string by the Uri specified, or a blob by file Uri specified
     * @throws IOException
     */
    @Override
    public Object getObject(Uri uri) throws IOException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            List<String> path = replaceLastSegment(uri.toString(), segments);
            Object value;
            try {
                // An empty or missing branch raises an exception that is rethrown as IOException.
                value = readValue(0, openDatabase(uri.getAuthority()), path);
                return value;
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            throw new IOException("Wrong Uri");
        }
    }


    @Override
    public Map loadBaseConfig() throws IOException, ParserConfigurationException, SAXException {
        byte[] value;
        try {
            value = (byte[]) getObject(UriBuilder.configUri("base_config"));
        } catch (IOException ex) {
            // The failure and its full stack trace are reported through the app component before a
            // generic IOException replaces it.
            ApplicationContext.getAppComponent().onMessage(getClass().getName() + ".createConfigForAccount " + ExceptionUtils.getFullStackTrace(ex));
            throw new IOException("No base config in secure storage");
        }
        if (value != null) {
            // Bytes are decoded with the platform default charset and parsed as XML; the config's
            // properties become the result.
            String x = new String(value);
            XmlConfig config = new XmlConfig(x);
            return config.getProperties();
        } else {
            // A stored null is treated as missing config.
            throw new IOException();
        }
    }

    @Override
    public void wipeDatabase(String authority) throws IOException {
        DBNode node = openDatabase(authority);
        try {
            wipeAll(node);
        } catch (DBException e) {
            // The DBException is kept as the cause.
            throw new IOException(e);
        }
    }

    @Override
    public void deleteFile(Uri uri) throws FileNotFoundException {
        // The file is materialized first, so an entry that is not yet on disk is written out and
        // then deleted; the delete result is ignored.
        getFile(uri).delete();
    }

    /*
     Deletes the account's cached and account related files that are stored in the app
     */
    @Override
    public void deleteAccount(String authority){
        DBNode node = openDatabase(authority);
        // The whole node directory of the authority is removed, together with its ".meta" and
        // ".raw" siblings.
        String threadDir = node.getPath();
        FileUtils.deleteDirectory(new File(threadDir), true);
        new File(threadDir.concat(".meta")).delete();
        new File(threadDir.concat(".raw")).delete();
    }

    @Override
    public void deleteValue(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            List<String> path = replaceLastSegment(uri.toString(), segments);
            try {
                // Failures are reported as FileNotFoundException without the cause.
                deleteAt(0, openDatabase(uri.getAuthority()), path);
            } catch (Exception e) {
                throw new FileNotFoundException();
            }
        } else {
            throw new FileNotFoundException("Wrong Uri");
        }
    }

    @Override
    public long getFileSize(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            List<String> path = replaceLastSegment(uri.toString(), segments);
            try {
                // Any failure during the walk is reported as FileNotFoundException.
                return fileSize(0, openDatabase(uri.getAuthority()), path);
            } catch (Exception e) {
                throw new FileNotFoundException();
            }
        } else {
            throw new FileNotFoundException("Wrong Uri");
        }
    }

}
