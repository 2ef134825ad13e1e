/*
 * Loads envelope configuration into Properties objects from a file path, a File, or an XML or
 * plain properties document, and fills in derived URL and path settings. Each parse produces an
 * EnvelopeProperties whose defaults chain is the DEFAULTS table built once at class
 * initialization, so an unset key still answers with its built-in value. File results are cached
 * by absolute path and reparsed only when the file's modification time changes, while a null file
 * yields one shared default object. Each fresh parse runs applyLegacyProperties through the
 * EnvelopeProperties constructor and then notifies each listener in the listeners list. The load
 * methods synchronize on the class, and that lock guards the cache and the shared default.
 */
package com.norsarix.envelope.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.norsarix.keyverify.LocalEnvelopeBuilder;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.templateengine.TemplateEngine;

public class EnvelopeConfigLoader
{
  /**
   * Class that XmlErrorHandler uses to name its logger; it is filled lazily on the first lookup.
   */
  static Class loaderClass;
  static Class selfClass; 
  /**
   * Logger named after this class. selfClass caches the lookup, and classForName turns a missing
   * class into NoClassDefFoundError.
   */
  public final static Logger LOG = Logger.getLogger(
      selfClass != null ? selfClass :
        (selfClass = classForName("com.norsarix.envelope.config.EnvelopeConfigLoader")));
  /**
   * Maps an absolute file path, or a caller's alias from loadContent, to its parsed
   * EnvelopeProperties; both kinds of key share this one map.
   */
  private static Map envelopeCache = new HashMap();
  /**
   * Shared result for a null file, created on the first such call and never reparsed afterwards.
   */
  private static Properties defaultProperties = null;
  private static List listeners = new ArrayList();
  /**
   * Fallback values that every EnvelopeProperties consults through the Properties defaults chain;
   * entries are not copied into the loaded table, so get() misses them while getProperty() finds
   * them.
   */
  public static final Properties DEFAULTS;

  /**
   * Private constructor: the class is used only through its static members.
   */
  private EnvelopeConfigLoader() {
  }
  
  /**
   * Runs once at class load. The template engine name is read once and reused for all three
   * templateengine keys, so a later change of the default engine is not picked up.
   */
  static
  {
    // set default property
    String engineName = 
        TemplateEngine.getDefault().getName();
    
    DEFAULTS = new Properties();
    DEFAULTS.setProperty("envelopeprofilename", "Registered");
    DEFAULTS.setProperty("openinsamewindow", Boolean.toString(false));
    DEFAULTS.setProperty("addmessagebar", Boolean.toString(false));
    DEFAULTS.setProperty("messagebar.replyenabled", Boolean.toString(false));
    DEFAULTS.setProperty("messagebar.replyallenabled", Boolean.toString(false));
    DEFAULTS.setProperty("messagebar.forwardenabled", Boolean.toString(false));
    DEFAULTS.setProperty("external.secure.url", "https://localhost:8443");
    DEFAULTS.setProperty("messagebar.mimetype", "text/html");
    DEFAULTS.setProperty("messagebar.templateengine", engineName);
    DEFAULTS.setProperty("messagebar.fileencoding", "ISO-8859-1");
    DEFAULTS.setProperty("messagebar.logohref", "http://envelope-service.example");
    
    DEFAULTS.setProperty("message.sensitivity", Integer.toString(50));
    
    DEFAULTS.setProperty("bodytemplate.text.mimetype", "text/html");
    DEFAULTS.setProperty("bodytemplate.text.templateengine", engineName);
    DEFAULTS.setProperty("bodytemplate.text.fileencoding", "ISO-8859-1");
    DEFAULTS.setProperty("bodytemplate.html.mimetype", "text/html");
    DEFAULTS.setProperty("bodytemplate.html.templateengine", engineName);
    DEFAULTS.setProperty("bodytemplate.html.fileencoding", "ISO-8859-1");
    DEFAULTS.setProperty("authentication.provider","PostXDatabase");
    DEFAULTS.setProperty("suppressappletforopen", Boolean.toString(true));
  }
  
  public static String hostPortOf(String s) throws EnvelopeException{
    try{
      URL url = new URL(s);
      StringBuffer stringbuffer = new StringBuffer(url.getHost());
      int i = url.getPort();
      if(i < 0)
        i = url.getDefaultPort();
      // A protocol with no default port leaves i at -1, so the colon and port are left off and
      // only the host is returned.
      if(i >= 0)
        stringbuffer.append(":").append(i);
      return stringbuffer.toString();
    } catch(MalformedURLException malformedurlexception){
      throw new EnvelopeException((short)106, malformedurlexception);
    }
  }
  
  private static String trimTrailingSlash(URL url) {
    String s = url.toExternalForm();
    if(s.endsWith("/")) {
      String s1 = s.substring(0, s.length() - 1);
      LOG.debug((new StringBuffer()) .append("Trimming URL from \"")
          .append(s).append("\" to \"").append(s1)
          .append("\"").toString());
      s = s1;
    }
    return s;
  }
  
  /**
   * Returns the key's current value, or stores s1 and returns it when getProperty finds nothing.
   * Because getProperty consults the defaults chain, an EnvelopeProperties key that has a DEFAULTS
   * value counts as present and is not stored.
   */
  private static String getOrSetProperty(Properties properties, String key,
      String s1) 
  {
    String s2 = properties.getProperty(key);
    if (s2 == null) {
      properties.setProperty(key, s1);
    } else
      s1 = s2;
    return s1;
  }
  
  /**
   * For a null file, returns the shared default properties. Otherwise returns the cached entry for
   * the absolute path, and reparses when that entry is absent or its recorded time differs from
   * the file's. A load failure surfaces as EnvelopeException from the EnvelopeProperties
   * constructor and leaves the cache untouched.
   */
  public static synchronized Properties loadFile(File file)
      throws EnvelopeException {

    EnvelopeProperties envelopeproperties;
    if (file == null) {
      if (defaultProperties == null)
        defaultProperties = new EnvelopeProperties((File) null);
      LOG.debug("Offline: Return default properties");
      envelopeproperties = (EnvelopeProperties) defaultProperties;
    } else {
      envelopeproperties = ((EnvelopeProperties)
          envelopeCache.get((file).getAbsolutePath()));
      // A time mismatch in either direction triggers a reload, so a file restored to an older copy
      // is still reread.
      if (envelopeproperties == null 
        || file.lastModified() != envelopeproperties.getLastModified()) {
        if(LOG.isDebugEnabled())
          LOG.debug((new StringBuffer())
              .append("*** Loading envelope configuration file ")
              .append((file).getAbsolutePath()).append(" ***").toString());
        envelopeproperties = new EnvelopeProperties(file);
        // The cache entry is replaced before the listeners run, so a listener that calls loadFile
        // again gets the fresh object.
        envelopeCache.put((file).getAbsolutePath(), envelopeproperties); 
        // Listeners run while the class lock is held, so a listener that blocks also blocks every
        // other load.
        for (Iterator iterator = listeners.iterator(); 
          iterator.hasNext(); ((EnvelopeConfigListener)
            iterator.next()).onConfigLoaded())
          ;
      } else
        LOG.debug((new StringBuffer())
            .append("Retrieving from cache ").append((file).getAbsolutePath())
            .toString());
    }
    return envelopeproperties;
  }
  
  /**
   * Parses configDoc on every call with no cache check and stores the result under keyAlias,
   * replacing any earlier entry in the cache that file paths also use. A null configDoc gives an
   * object with only defaults and derived values.
   */
  public static synchronized Properties loadContent(String configDoc, 
      String keyAlias)
      throws EnvelopeException 
  {
    Properties props;

    LOG.debug("Loading xml content of property file");
    props = new EnvelopeProperties(configDoc);
    envelopeCache.put(keyAlias, props); 
    for (Iterator iterator = listeners.iterator(); 
      iterator.hasNext(); ((EnvelopeConfigListener)
      iterator.next()).onConfigLoaded())
      ;
    
    return props;
  }
  
  /**
   * Fills in the derived settings the table lacks, keeps any value already present, and warns
   * about the deprecated hostname, secureport and unsecureport keys. The secure URL is settled and
   * trimmed first because many other defaults are built from it. ConfigException is thrown only
   * when no external.secure.url is found, and for an EnvelopeProperties DEFAULTS always supplies
   * one. A value that is not a valid URL throws MalformedURLException.
   */
  public static void applyLegacyProperties(Properties properties)
      throws ConfigException, MalformedURLException {
      
    // Base directory for the default messagebar, body template and proxy file paths.
    String configPath = LocalEnvelopeBuilder.getConfigPath();

    // Backward compatibility.
    // Emit a warning with the OLD attribute
    String s = properties.getProperty("hostname");
    String s1 = properties.getProperty("secureport");
    String s2 = properties.getProperty("unsecureport");
    if(s != null || s1 != null || s2 != null)
      LOG
          .warn((new StringBuffer())
        .append("Property \"hostname\", \"secureport\", and \"unsecureport\" ")
              .append("has been deprecated.  ")
              .append("Please use \"external.secure.url\", ")
              .append("\"external.unsecure.url\", and \"internal.url\" ")
              .append("instead").toString());
    String externalSecureUrl;
    if(s != null && s1 != null){
      externalSecureUrl = (new StringBuffer()).append("https://")
                              .append(s).append(":").append(s1).toString();
      String secureAlternate = getOrSetProperty(properties, 
                                                "external.secure.url", 
                                                externalSecureUrl);
      // identity check: only a value other than the built-in default wins
      if(secureAlternate != "https://localhost:8443")
        externalSecureUrl = secureAlternate;
    } else
      externalSecureUrl = properties.getProperty("external.secure.url");
    if(externalSecureUrl == null)
        throw new ConfigException("external.secure.url is not defined");
    else{
      
      // generate the secure URL
      URL url = new URL(externalSecureUrl);
      externalSecureUrl = trimTrailingSlash(url);   
      // generate the non-secure URL
      URL u2 = null;
      if(s != null && s2 != null){  
        s2 = (new StringBuffer()).append("http://")
                          .append(s).append(":").append(s2).toString();
        s2 = getOrSetProperty(properties, "external.unsecure.url", s2); 
        u2 = new URL(s2);
      } else {
        s2 = getOrSetProperty(properties, "external.unsecure.url", 
                              externalSecureUrl);
        u2 = new URL(s2);
      }
      // s2 now holds the trimmed unsecure URL, which is the base for gpt.baseurl and
      // messagebar.helphost.
      s2 = trimTrailingSlash(u2);
      
      // internal.url defaults to the secure URL; keyserver.internalurl is derived from its trimmed
      // form further down.
      URL u3 = new URL(getOrSetProperty(properties, 
                                        "internal.url", 
                                        externalSecureUrl));
      
      getOrSetProperty(properties, "graphic.url", externalSecureUrl);
      getOrSetProperty(properties, "gpt.baseurl", s2);
      
      // set default for securereplyhost and securereplyurl
      migrateDeprecated(properties, "securereplyhost", 
                        "securereplyurl", externalSecureUrl);
     
      // keyserver.internalurl defaults to internal.url with one trailing slash removed.
      getOrSetProperty(properties, "keyserver.internalurl",
                       trimTrailingSlash(u3));   
      
      // set default for logo
      String messageBarLogoUrl = (new StringBuffer())
         .append(externalSecureUrl).append("/websafe/images/websafe_logo.gif")
         .toString();
      getOrSetProperty(properties, "messagebar.logourl", messageBarLogoUrl);
      
      // set default for messagebar.filename
      String mesageBarFn = (new StringBuffer()).append(configPath)
           .append(File.separator).append("messagebar").append(File.separator)
           .append("messagebar.html").toString();
      // The default path is configPath/messagebar/messagebar.html, joined with the platform
      // separator.
      getOrSetProperty(properties, "messagebar.filename", mesageBarFn);
        
      // set default for messagebar.helphost
      String messageBarHh = (new StringBuffer()).append(s2)
      .toString();
      // The help host defaults to the whole unsecure URL, not just its host part.
      getOrSetProperty(properties, "messagebar.helphost", messageBarHh);
      
      // set default for messagebar.securereplyurl
      String msgSecureUrl = (new StringBuffer()).append(externalSecureUrl)
        .append("/websafe/securereply").toString();
      getOrSetProperty(properties, "messagebar.securereplyurl", msgSecureUrl);
      
      // keyserver.externalurl is derived from the deprecated keyserver.host
      migrateDeprecated(properties, "keyserver.host", 
                        "keyserver.externalurl", externalSecureUrl);  
      
      // set default for enrollment.url
      String enrollmentUrl = externalSecureUrl;
      getOrSetProperty(properties, "enrollment.url", enrollmentUrl);
      
      // set default for openerhost
      migrateDeprecated(properties, "openerhost", 
                        "openerurl", externalSecureUrl);
      
      // set default for bodytemplate.text.filename
      String textFn = (new StringBuffer())
                      .append(configPath).append(File.separator)
                      .append("textbodytemplate.html")
                      .toString();
      getOrSetProperty(properties, "bodytemplate.text.filename", textFn);
      
      // set default for bodytemplate.html.filename
      String htmlFn = (new StringBuffer())
                    .append(configPath).append(File.separator)
                    .append("textbodytemplate.html")
                    .toString();
      getOrSetProperty(properties, "bodytemplate.html.filename", htmlFn);  
      
      // set default for proxy.filename
      String proxyDef = (new StringBuffer()).append(configPath)
                                            .append(File.separator)
                    .append("connections.xml").toString();
      getOrSetProperty(properties, "proxy.filename", proxyDef);
      
      // set default for authframe.url, if authframe.url is not defined
      String authUrl = (new StringBuffer()).append(externalSecureUrl)
                                    .append("/websafe/custom.action?cmd=authFrame")
                                    .toString();
      getOrSetProperty(properties, "authframe.url", authUrl);
    }
  }

  // migrate deprecated property
  private static void migrateDeprecated(Properties properties, 
                                        String propertyName, 
                                        String property2Set, 
                                        String defValue) {
      String securereplyhostEx = 
          properties.getProperty(propertyName);
    if(securereplyhostEx != null)
      LOG.warn((new StringBuffer())
                  .append("Property \"").append(propertyName)
                  .append("\" has ben deprecated.  Please use \"")
                  .append(property2Set).append("\" instead").toString());
    String securereplyurl = properties.getProperty(property2Set);

    if(securereplyurl == null) {
      if(securereplyhostEx != null)
        securereplyurl = "https://" + securereplyhostEx.trim();
      else
        securereplyurl = defValue;
      properties.setProperty(property2Set, securereplyurl);
    }
  }
  
  /**
   * Wraps the path in a File and passes null through, so a null path returns the shared default
   * properties.
   */
  public static synchronized Properties loadPath(String s)
      throws EnvelopeException{
    
    File file = s != null ? new File(s) : null;
    return loadFile(file);
  }
  
  /**
   * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with the
   * original as its cause; being unchecked, it can be thrown from static initializers.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
  }
}
