// Stand-in for outside code that no package registry serves: an XML parser handing on to the
// JDK's SAX parser.
package org.xmlparser.core.sax.impl;

import java.io.IOException;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

    private final SAXParser parser;

    private XmlParser(SAXParser parser) {
        this.parser = parser;
    }

    /** A new parser; the argument is not used. */
    public static XmlParser newInstance(Object ignored) throws SAXException {
        return new XmlParser(org.a.a.a.a.d.a(null));
    }

    public void parse(InputSource in, DefaultHandler handler) throws SAXException, IOException {
        parser.parse(in, handler);
    }
}
