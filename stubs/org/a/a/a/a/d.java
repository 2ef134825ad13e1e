// Stand-in for outside code that no package registry serves: a SAX parser factory,
// handing on to the JDK's SAX parser (non-validating, not namespace-aware, no external entities).
package org.a.a.a.a;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class d {

    private d() {
    }

    /** A new SAX parser; the argument is not used. */
    public static SAXParser a(Object ignored) throws SAXException {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(false);
        f.setValidating(false);
        try {
            setFeature(f, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(f, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private static void setFeature(SAXParserFactory f, String name, boolean value) {
        try {
            f.setFeature(name, value);
        } catch (Exception e) {
            // this parser does not know the feature
        }
    }
}
