/*
 * Gathers the parts of a message envelope from an HTML page during a SAX parse. Numbered payload
 * pieces in img src attributes are joined in order and parsed as JSON when buildMessage runs. GET
 * form inputs, email spans and a JSON fragment in a script fill a fields map, and options of a
 * toSelect list give To and Cc recipients. onDocumentStart resets all state and buildMessage reads
 * it, so its result is complete only after the parse has ended.
 */
package com.norsarix.envelope2;

import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.JsonCodec;
import com.norsarix.util.ParameterMap;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class FormMessageParser extends ElementStackHandler {
  private static final Logger logger = Logger.getLogger(FormMessageParser.class);
  
  /**
   * Lazily matches from the first {'attrs to the nearest following }], so the match is one object
   * closing an array; a leading [ is added before it is parsed.
   */
  private static final Pattern payloadPattern = Pattern.compile(
      "\\{'attrs(.*?)\\}\\]", Pattern.DOTALL);

  private int payloadIndex = 0;
  private StringBuilder payloadBuffer = new StringBuilder();
  private boolean inForm = false;
  private String selectId = null;
  private List toList = null;
  private List ccList = null;
  /**
   * Points at toList or ccList while options of toSelect are read, or is null when options should
   * be ignored.
   */
  private List currentRecipients = null;
  private Map fields = new HashMap();
  private StringBuilder emailBuffer = null;

  public FormMessageParser() { }

  /**
   * Returns formatted addresses as a Vector, or null when the string holds no addresses or cannot
   * be parsed; the failure is only logged at debug level.
   */
  private List parseAddresses(String s) {
    try {
      InternetAddress[] addrs = InternetAddressUtil.parseAddressList(s, false, 0);
      if (addrs != null && addrs.length > 0) {
        String[] formatted = InternetAddressUtil.formatAddressStrings(addrs, false);
        return new Vector(Arrays.asList(formatted));
      }
    } catch (AddressException e) {
      logger.debug("Unable to parse \"" + s + "\".");
    }
    return null;
  }
  
  // parses JSON payload from image source buffer
  private Map parseJsonPayload() {
    Map map;
    try {
      map = (Map) JsonCodec.parse(payloadBuffer.toString());
    } catch (ParseException e) {
      logger.warn("Error while parsing JSON payload: ", e);
      map = null;
    }
    return map;
  }

  /********** Parse stream entry points **********/
  
  // resets the payload buffer and all parse state
  protected void onDocumentStart() {
    payloadIndex = 0;
    payloadBuffer.setLength(0);

    inForm = false;
    selectId = null;
    toList = null;
    ccList = null;
    currentRecipients = null;

    // reset fields map
    fields.clear();
    emailBuffer = null;
  }
    
  // tracks the start of GET forms, selects and email spans
  protected void onElementStart(String el, Attributes atts) {
    if (el.equals("form")) {
      String method = atts.getValue("method");
      if (method != null && method.equalsIgnoreCase("get")) {
        inForm = true;
      }
    } else if (el.equals("select")) {
      String sId = atts.getValue("id");
      if (sId != null) {
        selectId = sId;
      }
    } else if (el.equals("span")) {
      String id = atts.getValue("id");
      if (id != null && id.startsWith("email")) {
        emailBuffer = new StringBuilder();
      }
    }
  }

  // when script tag is ended, the password fields map is populated
  // on end of form, form flag is set to false
  // on img tag end, payload parts are added to payload buffer in order
  // on option end within "toSelect"
  //   when value is _to, the to list becomes the current recipient list
  //   when value is _cc, the cc list becomes the current recipient list
  //   otherwise, if the current recipient list is non-null, add entry
  protected void onElementEnd(
      String el, Attributes atts, String text) {
    // This runs before the branch on the element name, so the text of each element ending while an
    // email span is open, and of the span itself, is added in the order the elements end.
    if (emailBuffer != null && text != null) {
      emailBuffer.append(text);
    }
    if (el.equals("script") && text != null) {
      Matcher m = payloadPattern.matcher(text);
      if (m.find()) {
        try {
          // With the [ prepended the match reads as a JSON array; any failure, including a result
          // that is not an Object[], is logged and leaves fields unchanged.
          Object[] pwFields = (Object[]) JsonCodec.parse("[" + m.group(0));
          fields.put("fields", pwFields);
        } catch (Exception ex) {
          logger.warn("Failed to parse password fields");
          logger.debug("Exception was:", ex);
        }
      }
    } else if (el.equals("form")) {
      inForm = false;
    } else if (el.equals("select")) {
      selectId = null;
    } else if (el.equals("input")) {
      if (inForm) {
        String name = atts.getValue("name");
        String value = atts.getValue("value");
        if (name != null && value != null) {
          fields.put(name, value);
        }
      }
    } else if (el.equals("img")) {
      String src = atts.getValue("src");
      if (src != null && src.startsWith("?p=")) {
        ParameterMap imageParams = new ParameterMap(src.substring(1));
        // accept payload parts only in sequence
        if (imageParams.get("p").equals(Integer.toString(payloadIndex))) { 
          payloadIndex++;
          payloadBuffer.append(imageParams.get("d"));
        } else {
          logger.error("Error: Payload out of order");
        }
      }
    } else if (el.equals("option")) {
      if (selectId != null) {
        if (selectId.equals("toSelect")) {
          String value = atts.getValue("value");
          // Values starting with _ are markers: _to and _cc start fresh lists, and any other
          // marker stops collecting until the next one; plain values are checked as single
          // addresses and kept as written.
          if (value != null && value.startsWith("_")) {
            if (value.equals("_to")) {
              currentRecipients = toList = new Vector();
            } else if (value.equals("_cc")) {
              currentRecipients = ccList = new Vector();
            } else {
              currentRecipients = null;
            }
          } else if (value != null && currentRecipients != null) {
            try {
              InternetAddressUtil.parseSingleAddress(value, 0);
              currentRecipients.add(value);
            } catch (AddressException e) {
              logger.info("Ignoring invalid email address \"" 
                  + value + "\"", e);
            }
          }
        }
      }
    } else if (el.equals("span")) {
      String id = atts.getValue("id");
      if (id != null && id.startsWith("email")) {
        String content = emailBuffer.toString();
        if (id.equals("emailSubject")) {
          fields.put("subject", content);
        } else if (id.equals("emailFrom")) {
          fields.put("from", content);
        } else if (id.equals("emailTo")) {
          // A list already built from toSelect options is kept, and a later _to option replaces
          // one parsed here, so the select list wins whenever it has a marker.
          if (toList == null) {
            toList = parseAddresses(content);
          }  
        } else if (id.equals("emailCC")) {
          if (ccList == null) {
            ccList = parseAddresses(content);
          }
        }
        emailBuffer = null;
      }
    }
  }

  /********** Public methods **********/
  
  // builds the message envelope from the parsed payload and fields
  public MessageEnvelope buildMessage() {
    // The parsed payload becomes the parameter map and the fields are merged over it, so a field
    // such as subject or from replaces a payload entry with the same key.
    MessageEnvelope message = new MessageEnvelope(parseJsonPayload());
    message.getParams().putAll(fields);
    message.setTo(toList);
    message.setCc(ccList);
    return message;
  }
  
}
