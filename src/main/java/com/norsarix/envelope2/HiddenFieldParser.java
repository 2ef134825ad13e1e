/*
 * Gathers two maps from a page during a SAX parse: hidden inputs by name, and the text of spans
 * keyed by the label span that comes before them. The getters return the maps themselves, which
 * onDocumentStart clears, so their contents last only until the next parse with this handler.
 */
package com.norsarix.envelope2;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class HiddenFieldParser extends ElementStackHandler {

  private final static int messageBarPrefixLength = "messageBar".length();
  
  private String currentLabel = null;
  private Map textFields = new HashMap();
  private Map hiddenFields = new HashMap();

  public HiddenFieldParser() { 
  }
  
  /********** Parse stream entry points **********/
  
  protected void onDocumentStart() {
    // clear maps
    currentLabel = null;
    textFields.clear();
    hiddenFields.clear();
  }
  
  protected void onElementStart(String el, Attributes atts) {
    if (el.equals("input")) {
      String type = atts.getValue("type");
      if (type != null && type.equalsIgnoreCase("hidden")) {
        String name = atts.getValue("name");
        String value = atts.getValue("value");
        if (name != null && value != null) {
          hiddenFields.put(name, value);
        }
      }
    }
  }

  protected void onElementEnd(
      String el, Attributes atts, String text) {
    if (el.equals("span") && text != null) {
      String cls = atts.getValue("class");
      if (cls != null) {
        if (cls.equals("inputLabel")) {
          String id = atts.getValue("id");
          if (id != null && id.startsWith("messageBar")) {
            // For example id messageBarSubject gives the label Subject:, and any other label uses
            // the span's own text. Spans with no text are skipped, even one with such an id.
            currentLabel = id.substring(messageBarPrefixLength) + ":";
          } else {
            currentLabel = text;
          }
        } else if (cls.equals("inputText")) {
          // An inputText span with no pending label is ignored, and each label is used only once.
          if (currentLabel != null) {
            textFields.put(currentLabel, text);
            currentLabel = null;
          }
        }
      }
    }
  }

  /********** Public methods **********/
  
  public Map getHiddenFields() {
    return hiddenFields;
  }
  
  public Map getTextFields() {
    return textFields;
  }
  
}
