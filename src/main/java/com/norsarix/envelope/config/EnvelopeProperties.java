/*
 * Properties table that loads envelope configuration from a file or a string. It tries XML first,
 * falls back to the plain key=value format, and then completes the table with
 * EnvelopeConfigLoader.applyLegacyProperties. Unset keys resolve through the
 * EnvelopeConfigLoader.DEFAULTS chain, and the load time is kept so the loader's cache can spot a
 * changed file.
 */
package com.norsarix.envelope.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.ls.LSException;
import org.xml.sax.SAXException;

import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.mail.internet.XmlConfig;

class EnvelopeProperties extends Properties{

  /**
   * File modification time, or the parse time for string content; it stays 0 when no source was
   * given.
   */
  private long lastModified = 0L;
  
  /**
   * A null file skips loading, so only defaults and derived values remain. Derivation runs after
   * loading so that values from the file take precedence over generated ones. OutOfMemoryError is
   * logged and rethrown unchanged; any other failure becomes EnvelopeException code 106.
   */
  public EnvelopeProperties(File file)
    throws EnvelopeException 
  {
    super(EnvelopeConfigLoader.DEFAULTS);
    try {
      if(file != null) {
        loadFile(file);
        lastModified = file.lastModified();
        
        EnvelopeConfigLoader.LOG
          .debug((new StringBuffer())
          .append("Loading ").append(file).append(" last modified ")
          .append(new Date(lastModified)).toString());
      }
    
      EnvelopeConfigLoader.applyLegacyProperties(this);
      
    } catch(OutOfMemoryError outofmemoryerror){
      EnvelopeConfigLoader.LOG
          .error("Out of memory in LocalEnvelopeBuidler.build() loading "
                            + "properties", outofmemoryerror);
      throw outofmemoryerror;
    } catch(Exception ex){
      EnvelopeConfigLoader.LOG
                    .error("Unable to load configuration file", ex);
      throw new EnvelopeException((short)106, ex);
    } 
  }
  
  public EnvelopeProperties(String s)
    throws EnvelopeException 
  {
    super(EnvelopeConfigLoader.DEFAULTS);
    try {
      if(s != null) {
        loadContent(s);
        // Content has no file time, so the parse time is recorded instead.
        lastModified = System.currentTimeMillis();
        
        EnvelopeConfigLoader.LOG
          .debug((new StringBuffer())
          .append("Loading content last modified ")
          .append(new Date(lastModified)).toString());
      }
      
      EnvelopeConfigLoader.applyLegacyProperties(this);
      
    } catch (OutOfMemoryError outofmemoryerror){
      EnvelopeConfigLoader.LOG
          .error("Out of memory in LocalEnvelopeBuidler.build() loading "
                + "content properties", outofmemoryerror);
      throw outofmemoryerror;
      
    } catch(Exception ex){
      EnvelopeConfigLoader.LOG
                    .error("Unable to load configuration file content", ex);
      throw new EnvelopeException((short)106, ex);
    } 
  }
  
  public long getLastModified(){
    return lastModified;
  }
  
  /**
   * Tries XML first and falls back to the plain properties format when the parser rejects the
   * file. The fallback stream is closed once it has been read.
   */
  protected void loadFile(File file) throws IOException {
    try {
      XmlConfig xmlconfig = 
          new XmlConfig(file, new XmlErrorHandler(null));
      // Only a fully parsed document is merged, so nothing has been added yet when the plain
      // fallback runs.
      putAll(xmlconfig.getProperties());
    } catch(SAXException _ex) {
      loadPlainFile(file);
    } catch(ParserConfigurationException _ex) {
      loadPlainFile(file);
    } catch(LSException _ex){
      loadPlainFile(file);
    }
  }

  /**
   * Reads the file as a plain properties stream; the finally block closes the stream even when
   * load fails.
   */
  private void loadPlainFile(File file) throws IOException {
    FileInputStream in = new FileInputStream(file);
    try {
      load(in);
    } finally {
      in.close();
    }
  }
  
  /**
   * Uses the same XML-first order as loadFile, but the plain fallback reads the string through a
   * StringReader, so there is no file stream to close.
   */
  protected void loadContent(String s) throws IOException 
  { 
      try {
        XmlConfig xmlconfig = new XmlConfig(s);
        putAll(xmlconfig.getProperties());
      } catch(SAXException _ex){
        load(new StringReader(s));
      }catch(ParserConfigurationException _ex) {
        load(new StringReader(s));
      } catch(LSException _ex) {
        load(new StringReader(s));
      }
  }     
}
