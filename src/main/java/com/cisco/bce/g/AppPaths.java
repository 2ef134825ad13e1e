/*
 * Static directory paths shared by the app; each field stays null, or false, until
 * ConfigInstaller.initAppRoot sets it.
 */
package com.cisco.bce.g;

/**
 * Directories of the app, filled by ConfigInstaller.initAppRoot.
 */
public class AppPaths {

    public static String filesDir;
    public static String cacheDir;
    public static boolean usingExternalCache;
    public static String v2Root;
    public static String v3Root;
    public static String v2ConfigDir;
    public static String v3ConfigDir;
}
