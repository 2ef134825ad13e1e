/*
 * Holds one open element for ElementStackHandler: its qualified name, its attributes and the
 * character data that arrives directly inside it while it is on the stack.
 */
package com.norsarix.envelope2;

import org.xml.sax.Attributes;

/**
 * Data node describing an element contained within an ElementStackHandler.
 *
 */
public class ElementNode {

  private final ElementStackHandler owner;
  private String name;
  private Attributes attributes;
  private StringBuilder text; // character data contained by this element

  public ElementNode(ElementStackHandler owner, String name, Attributes atts) {
    this.owner = owner;
    this.name = name;
    this.attributes = atts;
  }

  static void appendCharacters(ElementNode node, char[] ch,int start,int length) {
    node.appendChars(ch, start, length);
  }

  private void appendChars(char[] ch, int start, int length) {
    // The builder is made only on the first chunk, so getText returns null rather than an empty
    // string for an element that received no characters.
    if (text == null) {
      text = new StringBuilder();
    }
    text.append(ch, start, length);
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text != null ? text.toString() : null;
  }

  public Attributes getAttributes() {
    return attributes;
  }

  public String toString() {
    return name + attributes.toString();
  }
  
}
