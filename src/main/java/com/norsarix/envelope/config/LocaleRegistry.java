/*
 * Lazily built singleton that reads Locales.xml from the configured base path. It holds two
 * insertion-ordered maps from a locale value to its display name and to its native display name.
 * LocalesXmlHandler does the parsing and fills the maps through the static localeNamesOf and
 * nativeNamesOf accessors, while callers read native names through a read-only view.
 */
package com.norsarix.envelope.config;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import com.norsarix.config.ConfigProvider;

public class LocaleRegistry
{
  /**
   * Stays null while loading fails, so every getInstance call retries the parse.
   */
  private static LocaleRegistry instance;
  
  /**
   * A synchronized LinkedHashMap, so entries keep document order and each single map call is
   * synchronized.
   */
  private Map localeNames = Collections.synchronizedMap(new LinkedHashMap());
  
  private Map nativeNames = Collections.synchronizedMap(new LinkedHashMap());
  
  static Class selfClass;

  private static final Logger LOG = Logger.getLogger(
        selfClass != null ? selfClass :
    (selfClass = classForName("com.norsarix.envelope.config.LocaleRegistry")));

  /**
   * Parses with a validating parser when the factory supports one, and without validation
   * otherwise. Parser setup, parse and read errors all become IOException carrying the cause's
   * message, and parse and read errors also name the file.
   */
  protected LocaleRegistry(File file)
    throws IOException
  {
    LocalesXmlHandler handler = new LocalesXmlHandler(this);
    try {
      SAXParser saxparser;
      SAXParserFactory saxparserfactory;
      try {
        saxparserfactory = SAXParserFactory.newInstance();
        saxparserfactory.setValidating(true);
        saxparser = saxparserfactory.newSAXParser();
      } catch(ParserConfigurationException parserconfigurationexception) {
        LOG.debug("SAX Parser validation not supported.  Parsing without validation.");
        saxparserfactory = SAXParserFactory.newInstance();
        saxparserfactory.setValidating(false);
        // If this second setup also fails, its ParserConfigurationException reaches the outer
        // catch below.
        saxparser = saxparserfactory.newSAXParser();
      }
      saxparser.parse(file, handler);
    } catch(ParserConfigurationException parserconfigurationexception1) {
      throw new IOException((new StringBuffer())
      .append("Unable to instantiate SAXParser: ")
      .append(parserconfigurationexception1.getMessage()).toString());
    } catch(SAXException saxexception) {
      throw new IOException((new StringBuffer())
      .append("Error parsing ").append(file)
      .append(": ").append(saxexception.getMessage()).toString());
    } catch(IOException ioexception) {
    throw new IOException((new StringBuffer()).append("Error reading ")
      .append(file).append(": ")
      .append(ioexception.getMessage()).toString());
    } 
  }
  
  public static synchronized LocaleRegistry getInstance(){
    if(instance == null) {
      try {
        File file;
        file = new File(
            ConfigProvider.getBasePath(), "Locales.xml" );
        // The instance is assigned only after a full parse, so a failed parse never publishes a
        // partly filled registry.
        instance = new LocaleRegistry(file);
      } catch(IOException ioexception) {
        // The failure is logged but not thrown, so callers get null and must check for it.
        LOG.fatal("Unable Locale configuration file", ioexception);
      } 
    }
    return instance;
  }
  
  static Class classForName(String s){
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException classnotfoundexception) {
    throw (NoClassDefFoundError)((NoClassDefFoundError)(
                new NoClassDefFoundError() )
                  .initCause(classnotfoundexception));
    } 
  }
  
  /**
   * Package-level accessor that lets LocalesXmlHandler write into the private map.
   */
  static Map localeNamesOf(LocaleRegistry _this) {
    return _this.localeNames;
  }
  
  static Map nativeNamesOf(LocaleRegistry _this) {
    return _this.nativeNames;
  }
  
  /**
   * Read-only view over the live map, so later additions show through but callers cannot change
   * it.
   */
  public Map getNativeNames() {
    return Collections.unmodifiableMap(nativeNames);
  }
}
