/*
 * Declares the service-side facilities reached through ServiceHost2. These are bundle processing,
 * string and content storage, the Android context, mapping URIs to files and parsing or writing
 * URI data, key-value storage tagged with an update id, database access, preferences and account
 * status.
 */
package com.cisco.bce.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.resources.StringResources;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface ServiceComponents {

    /**
     * Processing a bundle returns a long and may fail with I/O, parser-configuration or SAX
     * errors, as parseUri may too.
     */
    long processBundle(final Bundle arguments) throws IOException, ParserConfigurationException, SAXException;

    StringResources getStorage();

    ContentStorage getAppController();

    Context getContext();

    File getFileForUri(Uri uri);

    void storeValue(String key, Serializable data, long updateId, boolean uiUpdate);

    DatabaseProvider getDatabase();

    Map parseUri(Uri uri) throws IOException, ParserConfigurationException, SAXException;

    void writeUriData(Uri uri, byte[] messageContent);

    SharedPreferences getAppPreferences();

    void setAccountStatus(int status, Account account);

    SharedPreferences getPreferences(String fileName);
}
