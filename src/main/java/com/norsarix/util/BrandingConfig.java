/*
 * Loads branding values from a properties file under the configured base path and caches them in
 * one shared map. The cache is reloaded only when the file's modification time differs from the
 * time of the last good load. loadVariables renames each property to a variable key through the
 * two mapping tables, adds the host name and address, and then swaps the new values into the
 * shared map. getServiceName reads one entry from whatever that returns.
 */
package com.norsarix.util;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.norsarix.config.ConfigProvider;
import org.apache.log4j.Logger;

public class BrandingConfig
{
    private static Logger log = Logger.getLogger (BrandingConfig.class);

    /**
     * Modification time of the last successful load, starting at 0. File.lastModified also returns
     * 0 for a missing file, so a missing file yields the empty map and no load is tried.
     */
    private static long lastModified = 0;
    private static Map brandingVariables =
	Collections.synchronizedMap (new HashMap ());
    private static File brandingFile =
	new File (ConfigProvider.getBasePath (),
		  "branding.template.properties");

    public static String getServiceName ()
	{
	    // A null map means the most recent reload failed, so the name is null too.
	    Map variables = loadVariables ();
	    return variables == null ? null :
		(String) variables.get ("SERVICE_NAME");
	}

    public static synchronized Map loadVariables ()
	{
	    Map variables = null;
	    long current = brandingFile.lastModified ();
	    if (current == lastModified)
		{
		    variables = brandingVariables;
		}
	    else
		{
		    synchronized (brandingVariables)
			{
			    // Checked again under the map's lock so that only one caller rebuilds the map for
			    // a given modification time.
			    if (current != lastModified)
				{
				    log.debug ("The branding properties file was modified at: "
					       + new Date (lastModified));
				    Properties props;
				    try
					{
					    FileInputStream in =
						new FileInputStream (brandingFile);
					    log.debug ("Loaded branding properties file \""
						       + brandingFile.getPath ()
						       + "\"");
					    props = new Properties ();
					    props.load (in);
					    in.close ();
					}
				    catch (Exception e)
					{
					    log.fatal ("Unable to load branding properties file \""
						       + brandingFile.getPath ()
						       + "\"", e);
					    // On a read failure variables is still null, so null is returned.
					    // lastModified is left unchanged, so the next call tries the load again.
					    return variables;
					}
				    // Values are collected in a separate map first. A file that lacks any mapped
				    // property returns null and leaves the shared map with its previous contents.
				    Map updated = new HashMap ();
				    for (int i = 0; i < variableMappings.length; i++)
					{
					    String v = props
						.getProperty (variableMappings[i][1]);
					    if (v == null)
						{
						    log.fatal ("Property value \""
							       + variableMappings[i][1]
							       + "\" is missing from \""
							       + brandingFile.getPath ()
							       + "\"");
						    return variables;
						}
					    updated.put (variableMappings[i][0], v);
					}
				    for (int i = 0; i < flagMappings.length; i++)
					{
					    String v = props
						.getProperty (flagMappings[i][1]);
					    if (v == null)
						{
						    log.fatal ("Property value \""
							       + flagMappings[i][1]
							       + "\" is missing from \""
							       + brandingFile.getPath ()
							       + "\"");
						    return variables;
						}
					    // Only flags that read as true are stored, as the string "true". Other
					    // flags are left out of the map entirely.
					    if (StringConversion.isTrue (v))
						{
						    updated.put (flagMappings[i][0], "true");
						}
					}

					// Cleared and refilled in place rather than replaced, so callers that hold the
					// map see the new values.
					brandingVariables.clear ();
					brandingVariables.putAll (updated);

					// Setting this system property to true skips the host lookup. A failed lookup
					// leaves both host entries absent.
					if (!Boolean.getBoolean ("com.norsarix.skip_resolving_localhost"))
						{
							try
								{
									InetAddress addr = InetAddress.getLocalHost ();
									brandingVariables.put ("HOST_NAME", addr.getHostName ());
									brandingVariables.put ("HOST_ADDRESS", addr.getHostAddress ());
								}
							catch (UnknownHostException e)
								{
									// Ignored
								}
						}
				    if (log.isDebugEnabled ())
					{
					    log.debug ("Variable Map = "
						       + brandingVariables);
					}
				    lastModified = current;
				}
			}
		    // Callers get the shared map itself, not a copy, so a later reload changes what they
		    // hold.
		    variables = brandingVariables;
		}
	    return variables;
	}

    /**
     * Each row maps a variable key (column 0) to the property name it is read from (column 1).
     * Every one of these properties must be present in the file.
     */
    private static final String[][] variableMappings = {
	{ "SERVICE_NAME", "service.name" },
	{ "A_SERVICE_NAME", "a.service.name" },
	{ "FULL_SERVICE_NAME", "full.service.name" },
	{ "THE_FULL_SERVICE_NAME", "the.full.service.name" },
	{ "A_FULL_SERVICE_NAME", "a.full.service.name" },
	{ "SUPPORT_EMAIL", "support.email" },
	{ "MOBILE_EMAIL", "mobile.email" },
	{ "CERTENROLL_EMAIL", "certenroll.email" },
	{ "COMPANY_NAME", "company.name" },
	{ "HTTPS_URL", "https.url" },
    };

    /**
     * Same layout as variableMappings. A flag's property must be present even when its value is
     * false.
     */
    private static final String[][] flagMappings = {
	{ "SHOW_SUPPORT", "show.support"},
	{ "SHOW_TOS", "show.tos"},
	{ "SHOW_PRIVACY_POLICY", "show.privacy.policy"},
    };
}
