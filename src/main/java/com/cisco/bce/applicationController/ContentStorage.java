package com.cisco.bce.applicationController;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Uri-addressed storage for values and files.
 */
public interface ContentStorage extends AppCallback {

    /**
     * If the data and files were not materialized into file, materialize them and return its location
     *
     * @throws FileNotFoundException
     */
    File getFile(Uri uri) throws FileNotFoundException;

    /**
     * stores the value at the node path given by the uri
     *
     * @throws IOException
     */
    void putObject(Uri uri, Object value) throws IOException;

    /**
     * Marks the file to be kept for the default period from now
     */
    void keepFile(File file);

    /**
     * Marks file to keep it till proposed time
     */
    void keepFileUntil(File file, long endTime);

    /**
     * Get an object or string by the Uri specified, or a blob by file Uri specified
     *
     * @throws IOException
     */
    Object getObject(Uri uri) throws IOException;

    /**
     * Returns the properties parsed from the stored base config XML.
     */
    Map loadBaseConfig() throws IOException, ParserConfigurationException, SAXException;

    void wipeDatabase(String authority) throws IOException;

    void deleteAccount(String authority);

    void deleteFile(Uri uri) throws FileNotFoundException;

    void deleteValue(Uri uri) throws FileNotFoundException;

    long getFileSize(Uri uri) throws FileNotFoundException;
}
