/*
 * Records the character set declared by HTML meta elements as a SAX parser walks a document; after
 * parsing, getCharset returns it, or null if none was seen. A charset attribute is taken directly,
 * while an http-equiv Content-Type meta has its content attribute parsed as a MIME content type.
 */
package com.norsarix.mail.internet;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MetaCharsetHandler extends DefaultHandler {

   private final MimeHeaderSettings context;
   private String charset = null;

   private MetaCharsetHandler(MimeHeaderSettings context) {
      this.context = context;
   }

   MetaCharsetHandler(MimeHeaderSettings context, AccessMarker marker) {
      this(context);
   }

   public String getCharset() {
      return this.charset;
   }

   @Override
   public void startElement(String ns, String localname, String qName, Attributes attr)
      throws SAXException {
      // Element names are compared case-sensitively. Each matching meta overwrites the earlier
      // result, so the last one wins, and a Content-Type without a charset parameter resets it to
      // null.
      if(qName.equals("meta")) {
         String charsetAttr = attr.getValue("charset");
         if(charsetAttr != null) {
            this.charset = charsetAttr;
         } else {
            String contentType = attr.getValue("http-equiv");
            if(contentType != null && contentType.equalsIgnoreCase("Content-Type")) {
               String content = attr.getValue("content");
               if(content != null) {
                  try {
                     ContentType ct = new ContentType(content);
                     this.charset = ct.getParameter("charset");
                  } catch (ParseException e) {
                     throw new SAXException("Malformed content type \"" + content + "\"", e);
                  }
               }
            }
         }
      }

   }

}
