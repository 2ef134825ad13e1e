/*
 * SAX error handler that writes parser problems to a log: errors at error level, fatal errors at
 * debug level, and warnings at warn level.
 */
package com.norsarix.envelope.config;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class XmlErrorHandler implements ErrorHandler {
  
  /**
   * The logger's class is cached in EnvelopeConfigLoader.loaderClass after the first lookup.
   */
  Logger log = Logger.getLogger(
      EnvelopeConfigLoader.loaderClass != null ? 
      EnvelopeConfigLoader.loaderClass :
         (EnvelopeConfigLoader.loaderClass 
             = EnvelopeConfigLoader.classForName("com.norsarix.envelope.config.XmlErrorHandler")));

  private XmlErrorHandler(){
  }

  /**
   * Package constructor that ignores its marker; EnvelopeProperties calls it with null.
   */
  XmlErrorHandler(SyntheticMarker marker){
    this();
  }
  
  public void error(SAXParseException saxparseexception) {
    log.error(saxparseexception);
  }

  public void fatalError(SAXParseException saxparseexception) {
    log.debug(saxparseexception);
  }

  public void warning(SAXParseException saxparseexception) {
    log.warn(saxparseexception);
  }
}
