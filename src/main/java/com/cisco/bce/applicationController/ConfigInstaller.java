/*
 * Prepares the app's storage paths and installs bundled configuration files from the APK assets.
 * initAppRoot must run first: it chooses the cache directory from the external storage state,
 * fills the AppPaths root and config fields, and sets rootReady. installConfig checks that flag.
 * When the stored app version differs from the running one, it removes the old v2 tree, clears the
 * v3 config folder, copies the entries of config/configfiles.lst into v3Root/bce_config and writes
 * a version file; it then gives LocalEnvelopeBuilder the v3 config path once. Both public methods
 * log errors through onMessage instead of throwing them.
 */
package com.cisco.bce.applicationController;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.g.AppPaths;
import com.cisco.bce.g.CommonMethods;
import com.norsarix.keyverify.LocalEnvelopeBuilder;
import com.norsarix.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ConfigInstaller {

    /**
     * True only after an initAppRoot run finishes without an exception; volatile so a value
     * written on one thread is seen by readers on others.
     */
    private static volatile boolean rootReady    = false;
    /**
     * Set after installConfig hands AppPaths.v3ConfigDir to LocalEnvelopeBuilder, so later calls
     * skip that step.
     */
    private static volatile boolean sdkConfigReady = false;

    /**
     * A failed run leaves rootReady false, so the next call repeats the whole setup; after a
     * success, calls only log.
     */
    public static void initAppRoot(Context context) {
        final String methodName = ConfigInstaller.class.getName() + ".initAppRoot: ";
        boolean isSdcardReadable = false;
        boolean isSdcardWritable = false;
        boolean result = true;

        ApplicationContext.getAppComponent().info(methodName + "root creation started");
        if (rootReady) {
            ApplicationContext.getAppComponent().info(methodName + "root is already present");
        } else {
            try {
                final String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    ApplicationContext.getAppComponent().info(methodName + "external storage is available and writable");
                    isSdcardReadable = true;
                    isSdcardWritable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    ApplicationContext.getAppComponent().info(methodName + "external storage is available but not writable");
                    isSdcardReadable = true;
                    isSdcardWritable = false;
                } else {
                    ApplicationContext.getAppComponent().info(methodName + "external storage is not available");
                    isSdcardReadable = false;
                    isSdcardWritable = false;
                }
                AppPaths.filesDir = context.getApplicationContext().getFilesDir().toString();
                // getExternalCacheDir returns null when Android cannot provide the directory; the
                // exception from calling toString on it is caught below and leaves rootReady
                // false.
                if (isSdcardReadable && isSdcardWritable) {
                    // Mounted with write permission
                    AppPaths.cacheDir = context.getApplicationContext().getExternalCacheDir().toString();
                    AppPaths.usingExternalCache = true;
                } else {
                    // External storage not available or not writable
                    AppPaths.cacheDir = AppPaths.filesDir;
                    AppPaths.usingExternalCache = false;
                }
                // The version roots always sit under internal storage, whatever the external
                // state: with files directory F, v3ConfigDir becomes F/v3_0/bce_config and
                // v2ConfigDir becomes F/v2_0/bce_config.
                AppPaths.v2Root = AppPaths.filesDir + "/v2_0";
                AppPaths.v3Root = AppPaths.filesDir + "/v3_0";
                AppPaths.v3ConfigDir = AppPaths.v3Root + "/bce_config";
                AppPaths.v2ConfigDir = AppPaths.v2Root + "/bce_config";

            } catch (Exception e) {
                ApplicationContext.getAppComponent().onMessage(methodName + ExceptionUtils.getFullStackTrace(e));
                result = false;
            }
            rootReady = result;
            ApplicationContext.getAppComponent().info(methodName + "root creation ended");
        }
    }

    /**
     * Builds each target as rootPath + "/" + assetsConfigDir + entry, so list entries start with a
     * slash: "/bce_baseline.properties.xml" with rootPath R goes to
     * R/bce_config/bce_baseline.properties.xml and is read from the asset
     * config/bce_baseline.properties.xml. Entries ending in "/" are directories and must come
     * before the files inside them, because FileOutputStream does not create missing parent
     * folders.
     */
    private static void copyConfigFiles(Context context, String rootPath, String assetsConfigDir)
            throws ApplicationException, IOException {

        List ls = readConfigFileList(context);
        Iterator i = ls.iterator();
        String lineRead = null;
        String configfile = null;
        File f = null;
        InputStream inStream = null;
        OutputStream outStream = null;

        // Copy all files from Asset to root location
        while (i.hasNext()) {
            lineRead = (String)i.next();
            if (lineRead != null) {
                configfile = rootPath + "/" + assetsConfigDir + lineRead;
                try {
                    f = new File(configfile);
                    if (configfile.endsWith("/")) {
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                      // Skip overwrite for existing bce_baseline properties files
                    } else if( "/bce_baseline.properties.xml".equals(lineRead) && f.exists()) {
                        continue;
                    } else if( "/bce_baseline_recovery.properties.xml".equals(lineRead) && f.exists()) {
                        continue;
                    } else {
                        // Copy files
                        outStream = new FileOutputStream(f,false);
                        inStream = context.getAssets().open("config" + lineRead);
                        byte buf[] = new byte[1024];
                        int len;
                        while ((len = inStream.read(buf)) > 0) {
                            outStream.write(buf, 0, len);
                        }
                    }
                } catch (IOException e) {
                    // An IOException stops the copy at that entry, leaving the earlier files
                    // written, and reaches the caller wrapped in ApplicationException.
                    ApplicationContext.getAppComponent().onMessage(ConfigInstaller.class.getName() + ".createConfigFolder: " + e.toString());
                    throw new ApplicationException(e);
            } finally {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            }

            }
        }
    }

    public static boolean isRootReady() {
        return rootReady;
    }

    /**
     * Does nothing beyond showing a toast and logging if initAppRoot has not succeeded.
     */
    public static void installConfig(Context context) {
        final String methodName = ConfigInstaller.class.getName() + ".installConfig: ";
        ApplicationContext.getAppComponent().info(methodName + "configuration install started");

        try {
            if (isRootReady()) {
                ApplicationContext.getAppComponent().info(methodName + "app root present");
                // Upgrade work runs only when the stored version differs from the running app
                // version, and old files are deleted before the new ones are copied.
                if (!CommonMethods.getStoredAppVersion().equals(CommonMethods.getAppVersion(context))) {
                    ApplicationContext.getAppComponent().info(methodName + "new version detected");
                    deleteOldVersionFiles();
                    ApplicationContext.getAppComponent().info(methodName + "previous version files deleted");
                    createPostxConfigFolder(context);
                    ApplicationContext.getAppComponent().info(methodName + "new version files installed");
                }
                // Runs on every call until it succeeds once, whether or not an upgrade happened.
                if (!isSdkConfigReady()) {
                    ApplicationContext.getAppComponent().info(methodName + "SDK config path requires initialization");
                    LocalEnvelopeBuilder.setConfigPath(AppPaths.v3ConfigDir);
                    sdkConfigReady = true;
                    ApplicationContext.getAppComponent().info(methodName + "SDK config path initialized");
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.msg_cannot_read_write_to_media)
                                  , Toast.LENGTH_SHORT).show();
                ApplicationContext.getAppComponent().onMessage(methodName + "Cannot Read/Write to storage media");
            }
        } catch (Throwable t) {
            ApplicationContext.getAppComponent().onMessage(methodName + ExceptionUtils.getFullStackTrace(t));
        }
        ApplicationContext.getAppComponent().info(methodName + "configuration install ended");

    }

    public static boolean isSdkConfigReady() {
        return sdkConfigReady;
    }

    /**
     * Deletes the v2 config folder before v2Root because File.delete removes only an empty
     * directory; a v2Root that still holds other files is left in place.
     */
    private static void deleteOldVersionFiles() {
        // Remove the v2_0 config folder and its root
        FileUtils.deleteDirectory(new File(AppPaths.v2ConfigDir), true);
        File v2Dir = new File(AppPaths.v2Root);
        if(v2Dir.exists()) {
        	v2Dir.delete();
        }
        // Clear the v3_0 config folder
        FileUtils.deleteDirectory(new File(AppPaths.v3ConfigDir), false);
    }

    /**
     * The version file is written only after every file has copied without error; failures are
     * logged and rethrown, so installConfig logs them a second time.
     */
    private static void createPostxConfigFolder(Context context) throws ApplicationException, IOException {

        try {
            copyConfigFiles(context, AppPaths.v3Root, "bce_config");
            // Write current version
            writeConfigVersion(context);
        } catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage(
                                                               "CommonMethods.createPostxConfigFolder: " + e.toString());
            throw e;
        }
    }

    /**
     * @throws ApplicationException
     * @throws IOException
     */
    private static List readConfigFileList(Context context) throws ApplicationException, IOException {
        // Keeps the line order of config/configfiles.lst, which copyConfigFiles follows; empty
        // lines are skipped and the rest are trimmed before being added.
        List aList = new ArrayList();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("config/configfiles.lst")));
            String lineRead = null;
            while ((lineRead = bufferedReader.readLine()) != null) {
                if (lineRead != null && !"".equals(lineRead)) {
                    aList.add(lineRead.trim());
                }
            }
        } catch (IOException e) {
            ApplicationContext.getAppComponent().onMessage(ConfigInstaller.class.getName() + ".readConfigFileList" + e.toString());
            // A missing or unreadable list becomes an ApplicationException before any file is
            // copied.
            throw new ApplicationException(e);
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return aList;
    }

    /**
     * Overwrites v3Root/bce_config/version with the running app version; a write error is only
     * logged, so createPostxConfigFolder still completes normally.
     */
    private static void writeConfigVersion(Context context) {
        try {
            BufferedWriter bufferwriter = new BufferedWriter(new FileWriter(AppPaths.v3Root
                      + "/bce_config" + "/version", false));
            bufferwriter.write(CommonMethods.getAppVersion(context));
            bufferwriter.close();
        } catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage( "CommonMethods.createPostxConfigFolder: " + e.toString());
        }
    }

}
