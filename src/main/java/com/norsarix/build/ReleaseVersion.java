package com.norsarix.build;

/**
 * Small class containing the Postx version taken from the build system.
 *
 **/
class ReleaseVersion {

    /**
     * The build inserts the number into this literal; while it still holds the placeholder text,
     * version stays null.
     */
    private final static String rawVersion = "034".trim();
    public static String version = (rawVersion.equalsIgnoreCase("${release.build.version}"))?null:rawVersion;

}
