/*
 * SAX handler that checks a locales, locale, field nesting and fills the registry maps from the
 * field text. The element stack holds qualified names. startElement pushes and then checks, and
 * endElement checks and then pops, so each check sees the element being opened or closed.
 */
package com.norsarix.envelope.config;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class LocalesXmlHandler extends DefaultHandler {
  private final LocaleRegistry registry;
  
  private Stack elementStack;
  /**
   * Locale value taken from the last value element. It is cleared at each locale start and end, so
   * a display or displayNative that comes before value is stored under a null key.
   */
  private String currentLocale;
  
  LocalesXmlHandler(LocaleRegistry localeregistry) {
    elementStack = new Stack();
    currentLocale = null;
    
    registry = localeregistry;
  }
  
  private void throwUnexpectedElement() throws SAXException{
    throw new SAXException((new StringBuffer())
    .append("Unexpected XML element ")
    .append(elementStack).toString());
  }
  
  /**
   * Depth 1 must be locales, depth 2 locale, and depth 3 one of value, display or displayNative;
   * any deeper nesting fails.
   */
  private void checkElementStack() throws SAXException{
    switch(elementStack.size()) {
    case 1:
      if(!elementStack.peek().equals("locales"))
        throwUnexpectedElement();
      break;

    case 2:
      if(!elementStack.peek().equals("locale"))
        throwUnexpectedElement();
      if(currentLocale != null) {
        currentLocale = null;
      }
      break;
    case 3:
      String s = (String)elementStack.peek();
      if(!s.equals("value") && !s.equals("display") && 
      !s.equals("displayNative")) {
        throwUnexpectedElement();
        break;
      }
      break;
    default:
      throwUnexpectedElement();
      break;
    } 
  }
  
  /**
   * Text counts only at depth 3. For example, value fr followed by display French stores fr mapped
   * to French in the locale names map.
   */
  public void characters(char ac[], int i, int j) {
    if(elementStack.size() == 3) {
      String s = (String)elementStack.peek();
      if(s.equals("value")) {
        currentLocale = new String(ac, i, j);
      } else if(s.equals("display")) {
        LocaleRegistry.localeNamesOf(registry)
                      .put(currentLocale, new String(ac, i, j));
      } else if(s.equals("displayNative")){
        LocaleRegistry.nativeNamesOf(registry)
                      .put(currentLocale, new String(ac, i, j));
      }
    }
  }
  
  public void endElement(String s, String s1, String s2)
      throws SAXException {
    checkElementStack();
    elementStack.pop();
  }
  
  public void startElement(String s, String s1, String s2,
      Attributes attributes) throws SAXException {
    elementStack.push(s2);
    checkElementStack();
  }
}
