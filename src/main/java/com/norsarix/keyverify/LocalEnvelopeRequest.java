/*
 * Gives a request its envelope configuration. The settings come from a file path, from inline
 * content, or from loader defaults, and are merged with the pairs given through addEnvelopeConfig.
 * getEnvelopeConfig builds the result lazily and caches it. getHttpParameters, getProxy and
 * getForgotPasswordURL all read that cached Properties, so every setter and addEnvelopeConfig call
 * must come before the first read. start resets all of this state so the object can be reused for
 * a new request.
 */
package com.norsarix.keyverify;

import com.norsarix.envelope.EnvelopeLoader;
import com.norsarix.envelope.PassphraseForm;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.envelope.config.EnvelopeConfigurer;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.comm.proxy.ProxyFactory;
import com.norsarix.templateengine.compile.Template;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LocalEnvelopeRequest extends LocalRequest
  implements EnvelopeConfigurer
{
  private static final Logger log = Logger.getLogger(LocalEnvelopeRequest.class);

  /**
   * Each source is accepted at most once per start cycle; when both a file and content are set,
   * the file is used.
   */
  private String envelopeConfigFileName = null;
  private String envelopeConfigContent = null;
  /**
   * Merged over the loaded settings; when addEnvelopeConfig is called more than once, later keys
   * overwrite earlier ones.
   */
  private Map supplementalEnvelopeConfig = null;
  private Properties envelopeConfig = null;

  @Override
  public void addEnvelopeConfig(Map pairs)
  {
    if (this.supplementalEnvelopeConfig == null) {
      this.supplementalEnvelopeConfig = new HashMap();
    }
    // A Properties is read through propertyNames so that entries held only in its defaults are
    // copied too; putAll would miss them.
    if ((pairs instanceof Properties))
    {
      Properties p = (Properties)pairs;
      Enumeration e = p.propertyNames();
      while (e.hasMoreElements()) {
        String name = (String)e.nextElement();
        String value = p.getProperty(name);
        this.supplementalEnvelopeConfig.put(name, value);
      }
    } else {
      this.supplementalEnvelopeConfig.putAll(pairs);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
protected Map getClassAttributes() {
    Map m = super.getClassAttributes();
    m.put("envelopeConfigFileName", this.envelopeConfigFileName);
    return m;
  }

  public Properties getEnvelopeConfig()
  {
    // Built once: later changes to the sources have no effect until start clears this cache.
    if (this.envelopeConfig == null) {
      // The loaded settings become the defaults of a new Properties. getProperty still finds them,
      // while the supplemental pairs put below are direct entries and win on a clash.
      if (this.envelopeConfigFileName != null)
        this.envelopeConfig = new Properties(EnvelopeConfigLoader.loadPath(this.envelopeConfigFileName));
      else if (this.envelopeConfigContent != null)
        this.envelopeConfig = new Properties(EnvelopeConfigLoader.loadContent(this.envelopeConfigContent, "envelopeConfigContent"));
      else {
        this.envelopeConfig = new Properties(EnvelopeConfigLoader.DEFAULTS);
      }
      if (this.supplementalEnvelopeConfig != null) {
        this.envelopeConfig.putAll(this.supplementalEnvelopeConfig);
      }
      // Legacy properties are applied only when neither a file nor content was given; loader
      // failures surface as EnvelopeException code 106.
      if ((this.envelopeConfigFileName == null) && (this.envelopeConfigContent == null)) {
        try {
          EnvelopeConfigLoader.applyLegacyProperties(this.envelopeConfig);
        } catch (MalformedURLException e) {
          throw new EnvelopeException((short)106, e);
        } catch (ConfigException ce) {
          throw new EnvelopeException((short)106, ce);
        }
      }
    }
    return this.envelopeConfig;
  }

  protected String getEnvelopeConfigContent() {
    return this.envelopeConfigContent;
  }

  protected String getEnvelopeConfigFile() {
    return this.envelopeConfigFileName;
  }

  /**
   * Builds the forgot-password link. The envelope profile named in the config supplies a template
   * URL, which is rendered with the scheme and host taken from external.secure.url. Each missing
   * piece is logged at info and yields null rather than an exception.
   */
  protected String getForgotPasswordURL() {
    String forgotPasswordURL = null;
    Properties config;
    try {
      config = getEnvelopeConfig();
      if (config == null)
        return forgotPasswordURL;
    } catch (EnvelopeException e) {
      log.info("Invalid envelope configuration", e);
      return forgotPasswordURL;
    }
    String envelopeName = config.getProperty("envelopeprofilename");
    if (envelopeName == null) {
      log.info("Envelope profile name undefined in envelope config.");
    }
    else
    {
      String url;
      try
      {
        PassphraseForm form = EnvelopeLoader.getEnvelope(envelopeName);
        if (form == null) {
          log.info("Unable to find envelope profile name: " + 
            envelopeName);
          return null;
        }
        url = form.getForgotPasswordURL();
        if (url == null) {
          log.info("Forgot password URL undefined for envelope profile name: " + 
            envelopeName);
          return null;
        }
      }
      catch (IOException ie) {
        log.info("Unable to load envelope profile name: " + 
          envelopeName);
        return null;
      }
      String keyServerURL = config.getProperty("external.secure.url");
      if (keyServerURL == null) {
        log.info("external.secure.url not defined in envelope config");
      } else {
        String[] parts = keyServerURL.split("://");
        Map props = new HashMap();
        props.put("keyServerScheme", parts[0]);
        props.put("keyServerHost", parts[1]);
        Template template = new Template(url);
        forgotPasswordURL = template.render(props);
      }
    }
    return forgotPasswordURL;
  }

  /**
   * Translates envelope config keys into the parameter names the HTTP client takes, for example
   * keyserver.socket_timeout becomes so_timeout. Keys absent from the config are left out of the
   * map.
   */
  public Map getHttpParameters()
  {
    Properties props = getEnvelopeConfig();
    Map map = new HashMap();
    String connectionTimeout = props.getProperty("keyserver.connection_timeout");
    if (connectionTimeout != null) {
      map.put("connection_timeout", connectionTimeout);
    }
    String socketTimeout = props.getProperty("keyserver.socket_timeout");
    if (socketTimeout != null) {
      map.put("so_timeout", socketTimeout);
    }
    String acceptUntrustedCertificates = props.getProperty("keyserver.accept_untrusted_certificates");
    if (acceptUntrustedCertificates != null) {
      map.put("accept_untrusted_certificates", acceptUntrustedCertificates);
    }
    return map;
  }

  /**
   * An explicit keyserver.proxy setting is tried first. If it is absent or fails,
   * ProxyFactory.getInstance is asked with the same setting, which is null when absent. Failures
   * are only logged, so the result may be null.
   */
  public Proxy getProxy()
  {
    Proxy proxy = null;
    Properties props = getEnvelopeConfig();
    String proxySetting = props.getProperty("keyserver.proxy");
    if (proxySetting != null) {
      try {
        proxy = ProxyFactory.newInstance(proxySetting, props);
      } catch (com.norsarix.config.ConfigException configException) {
        log.warn("Warning: Invalid proxy setting. Default configuration will be used.", configException);
      }
    }

    if (proxy == null) {
      try {
        proxy = ProxyFactory.getInstance(proxySetting);
      } catch (com.norsarix.config.ConfigException configException) {
        log.warn("Warning: Invalid proxy setting. No proxy will be used.", configException);
      }
    }

    return proxy;
  }

  public void setEnvelopeConfigContent(String content)
    throws EnvelopeException
  {
    // Can be set once until start; passing null leaves the content unset, so it can still be set
    // later.
    if (this.envelopeConfigContent != null) {
      throw new EnvelopeException((short)106, 
        "Envelope configuration content already set");
    }
    this.envelopeConfigContent = content;
    // The content itself is never logged, only whether it was null.
    log.debug("setEnvelopeConfigContent(" + (content == null ? null : "*****") + ")");
  }

  @Override
  public void setEnvelopeConfigFile(String path)
    throws EnvelopeException
  {
    if (this.envelopeConfigFileName != null) {
      throw new EnvelopeException((short)106, 
        "Envelope configuration file already set to " + 
        this.envelopeConfigFileName);
    }
    this.envelopeConfigFileName = path;
    log.debug("setEnvelopeConfigFile(" + path + ")");
  }

  /**
   * Clears every envelope source and the cached config after the superclass reset, so the next
   * getEnvelopeConfig rebuilds from scratch.
   */
  @Override
  public void start()
  {
    super.start();
    this.envelopeConfigFileName = null;
    this.envelopeConfigContent = null;
    this.supplementalEnvelopeConfig = null;
    this.envelopeConfig = null;
  }

  /**
   * Adds the forgot-password URL to a key server response whose status is 0, 1, 2 or 25 and which
   * has no url yet; other statuses pass through untouched. For status 25, the outer switch reaches
   * default and the inner switch supplies the URL; for status 3, nothing matches. A non-numeric
   * status makes parseShort throw NumberFormatException.
   */
  protected Map updateKeyServerResponse(Map response) {
    String status = (String)response.get("status");
    if (status != null) {
      switch (Short.parseShort(status)) {
      case 0:
      case 1:
        if (!response.containsKey("url")) {
          String url = getForgotPasswordURL();
          if (url != null) {
            response.put("url", url);
          }
        }
        break;
      case 2:
      default:
        switch (Short.parseShort(status)) {
        case 2:
        case 25:
          if (!response.containsKey("url")) {
            String url = getForgotPasswordURL();
            if (url != null)
              response.put("url", url);
          }
          break;
        }
      }
    }
    return response;
  }
}
