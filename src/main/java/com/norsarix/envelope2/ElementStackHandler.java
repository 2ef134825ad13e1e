/*
 * Turns SAX2 callbacks into hooks for subclasses through a stack of ElementNode: startElement
 * pushes a node, characters are appended to the top node, and endElement pops it and passes its
 * name, attributes and text to onElementEnd. Because characters always go to the topmost node,
 * each element's text holds only its own direct character data, not its children's. startDocument
 * clears the stack so one handler can parse several documents in turn.
 */
package com.norsarix.envelope2;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base {@link DefaultHandler} for SAX2 parsing which maintains a stack
 * of element nodes.
 *
 */
public class ElementStackHandler extends DefaultHandler {

  private Stack elementStack = new Stack(); // stack of ElementNode

  
  /********** Hook methods **********/

  protected void onDocumentStart() {}

  protected void onElementStart(String name, Attributes atts) {}

  protected void onElementEnd(String name, Attributes atts, String text) {}

  protected void onDocumentEnd() {}

  
  /********** DefaultHandler implementation **********/

  public final void characters(char ch[], int start, int length) {
    ElementNode node = (ElementNode) elementStack.peek();
    ElementNode.appendCharacters(node, ch, start, length);
  }

  public final void endDocument() throws SAXException {
    if (!elementStack.isEmpty()) {
      throw new SAXException("Missing end elements: " + elementStack);
    }
    onDocumentEnd();
  }
    
  public final void endElement(String namespaceURI,
                               String sName, 
                               String qName) throws SAXException {
    ElementNode node = (ElementNode) elementStack.pop();
    // A popped node whose name differs from the closing tag aborts the parse.
    if (!node.getName().equals(qName)) {
      throw new SAXException("Unexpected element " + qName);
    }
    onElementEnd(node.getName(), node.getAttributes(), node.getText());
  }

  public final void startDocument() {
    elementStack.clear();
    onDocumentStart();
  }
    
  public final void startElement(String namespaceURI,
                                 String sName, 
                                 String qName,
                                 Attributes attrs) {
    // Attributes are copied because a SAX parser may reuse the Attributes object once startElement
    // returns, and the copy is what onElementEnd later receives.
    elementStack.push(new ElementNode(this, qName, new AttributesImpl(attrs)));
    onElementStart(qName, attrs);
  }

}
