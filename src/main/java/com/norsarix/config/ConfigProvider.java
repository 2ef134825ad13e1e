package com.norsarix.config;

import org.apache.log4j.Logger;

/**
 *  Convenience class that maintains the current instance of
 *  ConfigService.
 *
 *  @see #getService
 *  @see #setService
 *  @see #getBasePath
 */
public class ConfigProvider
{
  private static       ConfigSource service = null;
  private static       Logger       log;

  static
  {
    log              = Logger.getLogger(ConfigProvider.class);
  }

  /**
   * return the current config service
   */
  public static synchronized ConfigSource getService ()
  {
    try
    {
      // Looks the service up once and caches it; after a failed lookup the field stays null and
      // the next call retries.
      if (service == null)
        service = ConfigServiceLocator.getConfigService ();
    }
    catch(ConfigException ex)
    {
      // A lookup failure is logged, not thrown, so callers may receive null.
      log.fatal (ex);
    }

    return service;
  } // getService()

  /**
   * set a configuration service
   */
  public static void setService (ConfigSource service)
  {
    // Not synchronized with getService; a service set here replaces any looked-up one, and null
    // forces a new lookup.
    ConfigProvider.service = service;
  } // setService()

  /**
   * get base path from a configuration service
   */
  public static String getBasePath ()
  {
    // Throws NullPointerException when no service could be found.
    return getService ().getBasePath ();
  } // getBasePath()

} // class ConfigProvider
