/*
 * Performs a one-time, JVM-wide setup that points configuration, envelope profiles and the default
 * library directory at one base path. setConfigPath must succeed once before getConfigPath is
 * called, or getConfigPath throws. setConfigPath installs a ConfigPathResolver as the config
 * service and refuses to go on if EnvelopeLoader or EnvelopeCache were already configured. It then
 * derives envelopes.xml and client/lib under the path. With debug logging on, it also dumps
 * charsets, locales, time zones and system properties.
 */
package com.norsarix.keyverify;

import com.norsarix.config.ConfigProvider;
import com.norsarix.envelope.EnvelopeCache;
import com.norsarix.envelope.EnvelopeLoader;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.util.BrandingConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class LocalEnvelopeBuilder 
{
  private static final Logger logger = Logger.getLogger(LocalEnvelopeBuilder.class);

  /**
   * Static and shared by the whole JVM. It stays null until setConfigPath finishes all its steps,
   * and getConfigPath tests exactly that.
   */
  private static String configPath = null;

  private LocalEnvelopeBuilder()
  {
  }

  public static String getConfigPath()
    throws ConfigException
  {
    if (configPath == null) {
      throw new ConfigException(String.valueOf(BrandingConfig.getServiceName()) + 
        " configuration path not set");
    }
    return configPath;
  }

  @SuppressWarnings("unchecked")
public static synchronized void setConfigPath(String path)
    throws ConfigException
  {
    // These system properties are set on every call, before the null and already-set checks, so
    // they take effect even when the call then throws.
    System.setProperty("mail.mime.decodetext.strict","false");
    System.setProperty("velocity.parser.pool.size","1");
    if (path == null) {
      throw new ConfigException(String.valueOf(BrandingConfig.getServiceName()) + 
      " configuration path is null");
    }
    if (configPath != null) {
      throw new ConfigException(String.valueOf(BrandingConfig.getServiceName()) + 
      " configuration path already set to \"" + configPath + "\"");
    }

    // The config service is replaced before the checks below, so a later ConfigException still
    // leaves this resolver installed.
    ConfigProvider.setService(new ConfigPathResolver(path));

    File configFile = EnvelopeLoader.getConfigFile();
    if (configFile != null) {
      throw new ConfigException("Envelope profile source is already set to \"" + 
        configFile.getPath() + "\"");
    }
    File libDirectory = EnvelopeCache.getDefaultRoot();
    if (libDirectory != null) {
      throw new ConfigException("Default library path is already set to \"" + 
        libDirectory.getPath() + "\"");
    }
    try {
      EnvelopeLoader.setEnvelopeRoot(path);
      EnvelopeLoader.setConfigFile(new File(path, "envelopes.xml"));
      // For the path /srv/cfg, the profile source becomes /srv/cfg/envelopes.xml and the default
      // library root becomes /srv/cfg/client/lib.
      EnvelopeCache.setDefaultRoot(new File(path, "client" + File.separator + 
        "lib"));
      // Assigned only after all three setters succeed, so an IOException leaves configPath null.
      configPath = path;
    } catch (OutOfMemoryError e) {
      logger.error("Out of memory in LocalEnvelopeBuidler.setConfigPath()", e);
      throw e;
    } catch (IOException e) {
      throw new ConfigException(e);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("charset.provider = " + System.getProperty("charset.provider"));

      logger.debug("Available CharSets: " + Charset.availableCharsets());

      Locale[] locales = Locale.getAvailableLocales();
      StringBuilder sb = new StringBuilder("Available Locales: [");
      for (int i = 0; i < locales.length; ++i) {
        if (i > 0) sb.append(", ");
        sb.append(locales[i]);
      }
      sb.append(']');
      logger.debug(sb.toString());

      logger.debug("TZ (from env) = " + System.getProperty("TZ"));
      logger.debug("Default TimeZone: " + TimeZone.getDefault());
      try {
        String[] timeZones = TimeZone.getAvailableIDs();
        StringBuilder sb2 = new StringBuilder("Available TimeZones: [");
        for (int i = 0; i < timeZones.length; ++i) {
          if (i > 0) sb2.append(", ");
          sb2.append(timeZones[i]);
        }
        sb2.append(']');
        logger.debug(sb2.toString());
      } catch (NullPointerException ne) {
        logger.debug("Available TimeZones are not available due to JVM realization");
      }

      if (logger.isDebugEnabled()) {
        Properties props = System.getProperties();
        // mask the launch command before the properties are logged
        props.put("sun.java.command", "*****");
        logger.debug("System properties (includes environment): " + props);
      }
    }
  }
}
