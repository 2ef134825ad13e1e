package com.norsarix.config;

import com.norsarix.jndi.ServiceLocator;

import org.apache.log4j.Logger;

/**
 *  Configuration Service Locator provides the way of obtaining a configuration service.
 *
 *  @see #getConfigService
 */
public class ConfigServiceLocator
  extends ServiceLocator
{

  private   static            ConfigServiceLocator   instance = null;
  public    static final      String[]               jndiNames = {"java:/PostXConfiguration"};

  /**
   * Constructor.
   */
  private ConfigServiceLocator ()
  {
    super();
  } // ConfigServiceLocator()

  /**
   * singleton pattern. get an instance of configuration service locator.
   */
  public static synchronized ConfigServiceLocator getInstance ()
  {
    // Creation is guarded by the synchronized method, so only one locator is ever built.
    if (instance == null)
      instance = new ConfigServiceLocator ();
    return instance;
  } // getInstance()

  /**
   * get configuration service
   *
   * @param strict      : indicate whether or not fail if the service doesn't exist
   */
  public static ConfigService lookupConfigService (boolean strict)
    throws ConfigException
  {
    try
    {
      ConfigServiceLocator locator = getInstance ();

      // Looks the service up under each name in jndiNames; in non-strict mode a missing service
      // may come back as null.
      ConfigService service =
        (ConfigService) locator.lookupService (ConfigService.class, jndiNames, strict);
      // Strict callers never receive null: a missing service becomes an exception, which the catch
      // below rewraps.
      if ((strict) && (service == null))
        throw new ConfigException ("Configuration Service Unavailable");

      return service;
    }
    catch (Exception ex)
    {
      StringBuffer buffer = new StringBuffer (64).
                          append ("Failed to lookup Configuration service ");
      // Strict failures are logged as errors, non-strict ones only as info, but both end in a
      // ConfigException.
      if (strict)
      {
        log.error (buffer);
        log.error (ex.getMessage ());
      }
      else
      {
        log.info (buffer);
        log.info (ex.getMessage ());
      }
      // The original exception is logged but not chained, so only its message survives.
      throw new ConfigException (buffer.toString ());
    }
  }

  /**
   * get configuration service. strict checking is on.
   */
  public static ConfigService getConfigService ()
    throws ConfigException
  {
    return lookupConfigService (true);
  }

  static Logger log;

  static
  {
    log = Logger.getLogger (ConfigServiceLocator.class);
  }

} // class ConfigServiceLocator
