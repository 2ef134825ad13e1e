/*
 * Loads the branding template properties from the configured base path into a shared variable map,
 * translating dotted property keys to upper-case variable names, and reloads them whenever the
 * file's modification time changes. Every string property is required; a boolean property appears
 * only as "true" when it is set. Host name and address are added unless a system property disables
 * the lookup. Any load or validation failure returns null and leaves the previous map contents and
 * timestamp untouched, so the next call retries.
 */
package com.cisco.bce.envelope;

import com.norsarix.config.ConfigProvider;
import com.norsarix.util.StringConversion;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class NotificationBranding
{
  private static final String SERVICE_NAME = "SERVICE_NAME";
  private static Logger log = Logger.getLogger(NotificationBranding.class);
  /**
   * Zero matches what File.lastModified reports for a missing file, so if the file never exists,
   * calls return the empty map without trying to load it.
   */
  private static long propLastModified = 0L;
  private static Map variableMap = Collections.synchronizedMap(new HashMap());
  private static File propertyFile = new File(ConfigProvider.getBasePath(), "branding.template.properties");
  private static final String[][] stringMapping = {
    {
      "SERVICE_NAME", "service.name" }, { "A_SERVICE_NAME", "a.service.name" }, { "FULL_SERVICE_NAME", "full.service.name" }, { "THE_FULL_SERVICE_NAME", "the.full.service.name" }, { "A_FULL_SERVICE_NAME", "a.full.service.name" }, { "SUPPORT_EMAIL", "support.email" }, { "MOBILE_EMAIL", "mobile.email" }, { "CERTENROLL_EMAIL", "certenroll.email" }, { "COMPANY_NAME", "company.name" }, { "HTTPS_URL", "https.url" } };
  private static final String[][] booleanMapping = { { "SHOW_SUPPORT", "show.support" }, { "SHOW_TOS", "show.tos" }, { "SHOW_PRIVACY_POLICY", "show.privacy.policy" } };
  
  /**
   * Returns null when the properties could not be loaded.
   */
  public static String getServiceName()
  {
    Map localMap = getVariableMap();
    return localMap == null ? null : (String)localMap.get("SERVICE_NAME");
  }
  
  public static synchronized Map getVariableMap()
  {
    long l1 = propertyFile.lastModified();
    // An unchanged timestamp means the cached map is current.
    if (l1 == propLastModified) {
      return variableMap;
    }
    synchronized (variableMap)
    {
      Object localObject1;
      // Rechecked after taking the map's lock.
      if (l1 == propLastModified) {
        return variableMap;
      }
      log.debug("The branding properties file was modified at: " + new Date(propLastModified));
      try
      {
        FileInputStream localFileInputStream = new FileInputStream(propertyFile);
        log.debug("Loaded branding properties file \"" + propertyFile.getPath() + "\"");
        localObject1 = new Properties();
        ((Properties)localObject1).load(localFileInputStream);
        localFileInputStream.close();
      }
      catch (Exception ex)
      {
        log.fatal("Unable to load branding properties file \"" + propertyFile.getPath() + "\"", ex);
        return null;
      }
      Map localMap1 = new HashMap();
      for (int i = 0; i < stringMapping.length; i++)
      {
        String str = ((Properties)localObject1).getProperty(stringMapping[i][1]);
        if (str == null)
        {
          log.fatal("Property value \"" + stringMapping[i][1] + "\" is " + "missing from \"" + propertyFile.getPath() + "\"");
          // Returning here happens before variableMap is cleared, so readers keep the old values.
          return null;
        }
        localMap1.put(stringMapping[i][0], str);
      }
      for (int i = 0; i < booleanMapping.length; i++)
      {
        String str = ((Properties)localObject1).getProperty(booleanMapping[i][1]);
        if (str == null)
        {
          log.fatal("Property value \"" + booleanMapping[i][1] + "\" is missing from \"" + propertyFile.getPath() + "\"");
          
          return null;
        }
        // A false or unrecognised value leaves the key absent rather than storing "false".
        if (StringConversion.isTrue(str)) {
          localMap1.put(booleanMapping[i][0], "true");
        }
      }
      // Refilled in place so callers already holding the returned map see the new values.
      variableMap.clear();
      variableMap.putAll(localMap1);
      if (!Boolean.getBoolean("com.norsarix.skip_resolving_localhost")) {
        try
        {
          localObject1 = InetAddress.getLocalHost();
          variableMap.put("HOST_NAME", ((InetAddress)localObject1).getHostName());
          variableMap.put("HOST_ADDRESS", ((InetAddress)localObject1).getHostAddress());
        }
        catch (UnknownHostException ex) {}
      }
      if (log.isDebugEnabled()) {
        log.debug("Variable Map = " + variableMap);
      }
    }
    // Recorded only after a successful load, which lets failed loads be retried.
    propLastModified = l1;
    
    return variableMap;
  }
}
