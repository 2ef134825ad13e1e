package com.norsarix.build;

import com.norsarix.util.StringConversion;
import com.norsarix.util.Version;
import com.norsarix.util.VersionParseException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Maintains Postx build information such as SDK version, build number, build date and versioninfo.
 *
 *
 **/
public final class BuildInfo {

    /**
     * Falls back to "000" when no release version was substituted.
     */
    private static String versionSuffix = (ReleaseVersion.version == null)?"000":ReleaseVersion.version;

    /** The product version */
    public static Version version = null;

    /** The SDK version */
    public static Version sdkVersion = null;

    /** Build system version */
    private static String buildSystemVersion = null;

    /** The name of the Postx project from which the build was made */
    private static String projectName = null;

    /** The number of the build which this JAR represents */
    private static int buildNumber = 0;

    /** The date on which this build was created */
    private static Date buildTime = null;

    /** The version of the JRE running this Postx component */
    public static final Version javaVersion = new Version(System.getProperty("java.version"), 0, 13);

    private static String pendingInfo = null;
    private static String pendingTag = null;
    private static String cachedDescription = null;

    static {
        parseBuildInfo("$BuildInfo: build system version = , project name = , build number = 8724, build time = 2016-03-24 09:14:16, version = 5.1.0, SDK version = 7.0.0 $");
    }




    /**
     * Get build number of this build.
     */
    public static int getBuildNumber() {
        return buildNumber;
    }

    /**
     * Format the build date of this build.
     */
    public static String formatBuildTime(DateFormat format) {
        if(buildTime == null)
            return null;
        else {
            if(format == null)
                format = DateFormat.getDateTimeInstance();

            return format.format(buildTime);
        }
    }


    /**
     * Return a version string based on build information. For requesters
     * without the admin tag, this simply returns the SDK version; with
     * the tag, the SDK version followed by project name, build number and
     * build time is returned.
     */
    public static String getVersionString(boolean admin) {
        // With admin false this throws NullPointerException if SDK version did not parse.
        String description;
        if(!admin) {
            description = sdkVersion.toString();
        } else {
            // The admin form is built once and then reused, so any later change to the build
            // fields is not reflected. Unsynchronized, so concurrent first calls may each build
            // it.
            if(cachedDescription != null)
                return cachedDescription;

            StringBuffer temp = new StringBuffer(sdkVersion.toString());
            String formattedBuildTime = formatBuildTime(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
            String projectName = getProjectName();
            int number = getBuildNumber();
            // Parts are joined with "; ", and the parentheses are left out entirely when no part
            // exists, for example "7.0.0 (Root; 8724; Mar 24, ...)".
            if(projectName != null || number > 0 || formattedBuildTime != null) {
                temp.append(" (");
                String sepStr = "";

                if(projectName != null) {
                    temp.append(projectName);
                    sepStr = "; ";
                }

                if(number > 0) {
                    temp.append(sepStr);
                    temp.append(number);
                    sepStr = "; ";
                }

                if(formattedBuildTime != null) {
                    temp.append(sepStr);
                    temp.append(formattedBuildTime);
                }

                temp.append(")");
            }

            description = temp.toString();
            cachedDescription = description;
        }

        return description;
    }

    private static void parseBuildInfo(String buildInfo) {
        if(buildInfo.startsWith("$BuildInfo: "))
            buildInfo = buildInfo.substring("$BuildInfo: ".length());

        String pairs[] = StringConversion.split(buildInfo, ",");
        int limit = pairs.length;
        // Starts at 1, so the first pair, build system version, is never parsed.
        for(int index = 1; index < limit; index++)
        {
            String parts[] = StringConversion.split(pairs[index], "=");
            parts[0] = parts[0].trim();
            // A pair without '=' throws ArrayIndexOutOfBoundsException while the class is
            // initializing.
            parts[1] = parts[1].trim();
            if(parts[0].equals("build system version"))
                buildSystemVersion = parts[1];
            else if(parts[0].equals("project name"))

                if(parts[1].length() == 0)
                    projectName = "Root";
                else
                    projectName = parts[1];
            else if(parts[0].equals("build number"))
                try
                {
                    buildNumber = Integer.parseInt(parts[1]);
                }
                catch(NumberFormatException e) { }
            else if(parts[0].equals("build time"))
                try
                {
                    buildTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(parts[1]);
                }
                catch(ParseException e) { }
            else if(parts[0].equals("version"))
                try
                {
                    version = new Version(parts[1], 0, 21);
                } catch(VersionParseException e) { }
            else if(parts[0].equals("SDK version"))
                try
                {
                    sdkVersion = new Version(parts[1], 0, 21);
                } catch(VersionParseException e) { }
        }

    }

    /**
     * Return the name of the project from which the build was made.
     *
     * @return String
     */
    public static String getProjectName() {
      return projectName;
    }

}
