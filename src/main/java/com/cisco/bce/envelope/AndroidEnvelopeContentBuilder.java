package com.cisco.bce.envelope;

import com.norsarix.htmlres.ContentType2;
import com.norsarix.htmlres.Resource;
import com.norsarix.templateengine.registry.EmailTemplate;
import com.norsarix.templateengine.registry.TemplateConfig;
import com.norsarix.util.UrlCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Utility class to support the building of envelopes with predefined content.
 * 
 */

public class AndroidEnvelopeContentBuilder
{
  /**
   * Kept as a public constant so the source revision can be read from the compiled class; nothing
   * in this class reads it.
   */
  public static final String Ident = "$Id: //prod/dev-bce-android-3-1-0-br/encryption/plugin/Android/Sample_BCE/src/com/cisco/bce/envelope/AndroidEnvelopeContentBuilder.java#4 $";
  /**
   * Key in the refs map for the sub-map of content ids; resolveReference selects it for "cid:"
   * references.
   */
  private static final String REF_CID = "cid";
  /**
   * Key in the refs map for the sub-map of content locations, used for every reference that is not
   * a "cid:" one.
   */
  private static final String REF_LOC = "location";
  /**
   * The leading space is needed because the text is appended directly after the previous
   * attribute.
   */
  private static final String TARGET_BLANK = " target=_blank";
  /**
   * Several methods check debug once per call and guard each message, which avoids building long
   * TOC dumps when debug is off.
   */
  private static final Logger log = Logger.getLogger(AndroidEnvelopeContentBuilder.class);
  /**
   * Map of MIME types to file name extensions.
   * All extenions are presumed to have a leading '.'.
   */
  private static Map extensionMap = new ExtensionMap();

  /**
   * Regular expression for recognizing and parsing tags in the HTML content.
   */
  private static final Pattern tagPattern =
      Pattern.compile("<(img|link|script|a|base)(?=\\s+)", Pattern.CASE_INSENSITIVE);

  /**
   * Map of tag names (in lower case) and attributes associated with them.
   */
  private static final Map tagAttrs = new UrlAttributeMap();

  /**
   * Regular expression patterns for recognizing and parsing attributes for the
   * files referenced in the email.
   */
  private static final Pattern attrPattern =
      Pattern.compile("(\\s+([a-zA-Z][a-zA-Z0-9.-]+)" // match & group 1: total attr; group 2: name
          + "(?:\\s*=\\s*" // optional value (allows whitespace on each side)
          + "(?:([\"'])(.*?)\\3" // match & group 3: quote, group 4: inside quotes
          + "|([a-zA-Z0-9._:-]+))" // ... or match & group 5: unquoted value
          + ")?)" // ... end of optional value
          + "(\\s*>)?" // match & group 6: whitespace plus tag end
          , Pattern.CASE_INSENSITIVE);

  /**
   * Template handler to use to generate the message body.
   */
  private EmailTemplate m_bodyHTMLTemplateHelper;
  
  /**
   * Template that can contain place holders for values for aspects of the
   * generated message body.
   */
  private TemplateConfig m_bodyHTMLTemplateParameters;
  
  /**
   * Template handler to use to generate the message body.
   */
  private EmailTemplate m_bodyTextTemplateHelper;
  
  /**
   * Template that can contain place holders for values for aspects of the
   * generated message body.
   */
  private TemplateConfig m_bodyTextTemplateParameters;
  
  /**
   * Template that can contain place holders for values for aspects of the
   * generated message bar.
   */
  private TemplateConfig m_messageBarTemplateParameters;
  
  /**
   * Template handler to use to generate the message bar.
   */
  private EmailTemplate m_messageBarTemplateHelper;
  
  /**
   * Template handler to use to generate the HTML message.
   */
  private EmailTemplate m_messageHTMLTemplateHelper;
  
  /**
   * Template that can contain place holders for values for aspects of the
   * generated HTML message.
   */
  private TemplateConfig m_messageHTMLTemplateParameters;
  
  /**
   * Locale to use for any localized template rendering.
   */
  private Locale m_messageLocale;
  
  /**
   * Template handler to use to generate the message, if one should be used
   * rather than that in <code>m_messageHTMLTemplateParameters</code>
   * or <code>m_messageTextTemplateParameters</code>.
   * This template will be used once and then set to <code>null</code>.
   */
  private EmailTemplate m_tempMessageHTMLTemplateHelper;
  
  /**
   * Template handler to use to generate the message, if one should be used
   * rather than that in <code>m_messageHTMLTemplateParameters</code>
   * or <code>m_messageTextTemplateParameters</code>.
   * This template will be used once and then set to <code>null</code>.
   */
  private EmailTemplate m_tempMessageTextTemplateHelper;
  
  /**
   * Template handler to use to generate the message text.
   */
  private EmailTemplate m_messageTextTemplateHelper;
  
  /**
   * Template that can contain place holders for values for aspects of the
   * generated message.
   */
  private TemplateConfig m_messageTextTemplateParameters;

  /**
   * Creates an instance of an <code>EnvelopeContentBuilder</code> that can support
   * the templates specified here and using the specified <code>Locale</code>.
   * 
   * @param messageTextTemplateParams The template definition for the text version
   * of the message. This may be <code>null</code> if there's no need
   * to render the message text or if the only message text to render will be
   * from a temporary template (see {@link #setTempMessageTextTemplateParameters(TemplateConfig)})
   * 
   * @param messageHTMLTemplateParams The template definition for the HTML version
   * of the message. This may be <code>null</code> if there's no need
   * to render the message HTML or if the only message HTML to render will be
   * from a temporary template (see {@link #setTempMessageHTMLTemplateParameters(TemplateConfig)})
   * 
   * @param bodyTextTemplateParams The template definition for the text version
   * of the message body. This may be <code>null</code> if there's no
   * need to render the message body text.
   * 
   * @param bodyHTMLTemplateParams The template definition for the HTML version
   * of the message body. This may be <code>null</code> if there's no
   * need to render the message body HTML.
   * 
   * @param messageBarTemplateParams The template definition for the message bar.
   * This may be <code>null</code> if there's no need to render the
   * message bar.
   * 
   * @param locale The locale to use with the templates.
   * 
   * @throws IOException If the system can't create the needed template.
   */

  public AndroidEnvelopeContentBuilder(TemplateConfig messageTextTemplateParams,
      TemplateConfig messageHTMLTemplateParams, TemplateConfig bodyTextTemplateParams,
      TemplateConfig bodyHTMLTemplateParams, TemplateConfig messageBarTemplateParams, Locale locale)
      throws IOException {
    // The locale is stored even when it is null; render calls then receive null unless a locale is
    // passed explicitly.
    m_messageLocale = locale;
    // Each helper is created only with its config, so a null helper always means no template for
    // that role; render methods check for this.
    if (messageTextTemplateParams != null) {
      m_messageTextTemplateHelper = new EmailTemplate(messageTextTemplateParams);
      m_messageTextTemplateParameters = messageTextTemplateParams;
    }

    if (messageHTMLTemplateParams != null) {
      m_messageHTMLTemplateHelper = new EmailTemplate(messageHTMLTemplateParams);
      m_messageHTMLTemplateParameters = messageHTMLTemplateParams;
    }

    if (bodyTextTemplateParams != null) {
      m_bodyTextTemplateHelper = new EmailTemplate(bodyTextTemplateParams);
      m_bodyTextTemplateParameters = bodyTextTemplateParams;
    }

    if (bodyHTMLTemplateParams != null) {
      m_bodyHTMLTemplateHelper = new EmailTemplate(bodyHTMLTemplateParams);
      m_bodyHTMLTemplateParameters = bodyHTMLTemplateParams;
    }

    if (messageBarTemplateParams != null) {
      m_messageBarTemplateHelper = new EmailTemplate(messageBarTemplateParams);
      m_messageBarTemplateParameters = messageBarTemplateParams;
    }
  }

  /**
   * Static so callers without a builder instance can use it. It changes the toc passed in: flags
   * are updated, a body may be inserted at 0 and the bar is appended last.
   */
  public static String addMessageBar(EmailTemplate messageBarTemplateHelper,
      TemplateConfig messageBarTemplateParams, Map templateProps, Vector toc, Locale locale)
      throws IOException {
    String text;

    try {
      // Append the message bar to the TOC, adding a body if there's none and
      // making any non-text body entries inline.
      String charset = messageBarTemplateParams.encoding;
      Resource resource;
      String messageBarText = messageBarTemplateHelper.render(templateProps, locale);
      int toInd;
      Resource bodyResource;
      String bodyCharset;
      Resource msgBarResource;

      // Only these three charsets are kept. Any other, such as UTF-8, becomes UTF-16BE, so the bar
      // and body end up in one of a small set of encodings.
      if (charset.equalsIgnoreCase("UTF-16") || charset.equalsIgnoreCase("US-ASCII")
          || charset.equalsIgnoreCase("ISO-8859-1")) {
        // No change needed.
      } else {
        charset = "UTF-16BE";
      }
      bodyResource = null;
      // Entries with bit 0x2 or 0x8 set that are not type 1 or 3 have those bits cleared and 0x4
      // set. Of the entries that keep the bits, only the last one becomes bodyResource.
      for (toInd = 0; toInd < toc.size(); toInd++) {
        resource = (Resource) toc.elementAt(toInd);
        int resourceFlags = resource.getFlags();

        if ((resourceFlags & 0xa) != 0) {
          if (resource.getType() != 3 && resource.getType() != 1) {
            // Operator precedence makes this (flags & ~0xa) | 4. For example, flags 0xb become
            // 0x5.
            resource.setFlags(resourceFlags & ~0xa | 4);
          } else {
            // Remember the last text or HTML body entry.
            bodyResource = resource;
          }
        }
      }
      // When the charsets differ, either the bar switches to UTF-16BE to match a UTF-16 body, or
      // the body is re-encoded to the bar's charset, so both parts share one encoding.
      if (bodyResource != null) {
        bodyCharset = bodyResource.getEncoding();
        if (!charset.equalsIgnoreCase(bodyCharset)) {
          if (bodyCharset.equalsIgnoreCase("UTF-16")) {
            // Message bar w/ UTF-16
            charset = "UTF-16BE";
          } else {
            // Convert the body bytes to be in the same charset.
            bodyResource.setContentString(bodyResource.getContentString(), charset);
            try {
              bodyResource.setEncoding(charset);
            }
            catch (UnsupportedEncodingException x) {
              // Ignore any failure.
            }
          }
        }
      } else {
        // There's no body, so shift the existing indexes and add one.
        for (toInd = 0; toInd < toc.size(); toInd++) {
          resource = (Resource) toc.elementAt(toInd);
          resource.setIndex(resource.getIndex() + 1);
        }
        String bodyFileName = "Body-" + System.currentTimeMillis() + ".html";

        // The timestamp makes the file name differ between calls made in different milliseconds.
        // "&nbsp;" gives the HTML body non-empty content.
        toc.add(0, new Resource(bodyFileName, 1, "", "", 13, "&nbsp;", 1));
      }
      // The bar is always appended last, after any body inserted above, so it follows all existing
      // entries.
      msgBarResource = new Resource("MessageBar.html", 4, "", "", 1, messageBarText, charset);

      toc.add(msgBarResource);

      text = messageBarText;
    }
    catch (Exception x) {
      log.error("Exception occurred while running template.", x);
      throw x;
    }
    return text;
  }

  /**
   * Calculates the file name extension for the specified type of content.
   * This is typically based on the MIME type of the resource, but if the MIME
   * type isn't known, it's a basic guess based on the TOC resource type.
   * 
   * @param resource The TOC resource to evaluate.
   * 
   * @return The leading '.' and file name extension, or an empty string if
   * no known file name extension is available.
   */
  public static String calculateFileNameExt(Resource resource) {
    ContentType2 type = resource.getContentType();
    String ext = null;

    if (type != null) {
      // Lower-cased because extensionMap is looked up by lower-case MIME type.
      ext = (String) extensionMap.get(type.getMimeType().toLowerCase());
    }
    if (ext == null) {
      switch (resource.getType()) {
        case 1:
          ext = ".html";
          break;
        case 3:
          ext = ".txt";
          break;
        default:
          ext = "";
          break;
      }
    }
    return ext;
  }

  /**
   * Updates the specified TOC entries and takes any actions needed to make
   * them consistent in the use of TOC flags, attachment file names and
   * references in MIME HTML.
   * 
   * @param tocEntries The vector of <code>Resource</code>s providing
   * the TOC or bits of content.
   * @param associatedType The type of TOC entry wanted for the body. If an
   * entry is followed by an entry with the same index and this type, the
   * latter is used instead. Entries are only processed if this is the HTML or
   * text type.
   * @return A new Vector containing the desired TOC entries, properly
   * processed, or <code>tocEntries</code> if no processing was done. Note:
   * Some of the entries in this TOC may actually be the same object (i.e.
   * <code>Resource</code> instances) as those in <code>tocEntries</code>.
   */
  public static Vector getCorrectedTOC(Vector tocEntries, int associatedType) {
    boolean debugLogging = log.isDebugEnabled();
    boolean isHtml = (associatedType == 1);

    if (isHtml || associatedType == 3) {
      int tocInd;
      // A null input is treated as empty, so processing still yields a TOC holding one synthetic
      // body.
      int tocSize = (tocEntries == null ? 0 : tocEntries.size());
      Vector currentToc = new Vector(tocSize);
      String tempString;
      Map refs;
      Map cidMap;
      Map locMap;

      if (debugLogging) {
        log.debug("Modifying TOC entries:\n" + tocEntries);
      }

      /*
       * Maps of content ids and content locations to the entries they
       * identify. Sorted maps are used when debug logging so the logged
       * content is ordered.
       */
      if (debugLogging) {
        cidMap = new TreeMap();
        locMap = new TreeMap();
        refs = new TreeMap();
      } else {
        cidMap = new HashMap();
        locMap = new HashMap();
        refs = new HashMap();
      }
      // refs holds the two sub-maps by reference, so entries added to cidMap and locMap below are
      // seen through refs.
      refs.put(REF_CID, cidMap);
      refs.put(REF_LOC, locMap);

      /*
       * Copy entries from the TOC, skipping empty entries, message bar entries
       * and entries replaced by an alternative of the associated type.
       */
      boolean omitEntry = false;

      for (tocInd = 0; tocInd < tocSize; tocInd++) {
        // omitEntry is set when the previous kept entry had a text or HTML alternative at the same
        // index. That alternative is dropped here without any checks.
        if (omitEntry) {
          if (debugLogging) {
            log.debug("Skipping entry " + tocInd);
          }
          omitEntry = false;
          continue;
        } else {
          Resource tocResource = (Resource) tocEntries.elementAt(tocInd);
          Object tocData = tocResource.getData();

          // Entries with null data are dropped before the alternative check, so an empty entry
          // never causes its neighbour to be skipped.
          if (tocData == null) {
            // Omit empty entry.
            if (debugLogging) {
              log.debug("Skipping empty entry " + tocInd);
            }
            continue;
          } else {
          }

          int nType = tocResource.getType();

          // Alternatives are recognised only when they are adjacent entries with equal getIndex().
          // Non-adjacent entries with the same index are both kept.
          if (tocInd < tocSize - 1) {
            Resource tonResource = (Resource) tocEntries.elementAt(tocInd + 1);

            // If the next entry has the wanted type, the current one is dropped and the next is
            // handled normally on the following pass. Otherwise a text or HTML next entry is
            // marked to be skipped.
            if (tocResource.getIndex() == tonResource.getIndex()) {
              int tocType = tonResource.getType();

              // If the next entry is an alternative of the associated type,
              // use that instead; if it's another text or HTML alternative,
              // skip it.
              if (tocType == associatedType) {
                log.debug("Next entry of same index as current entry is desired type, skipping entry "
                    + tocInd);
                continue;
              } else if (tocType == 1 || tocType == 3) {
                omitEntry = true;
              }
            } else {
            }
          } else {
          }
          // Omit message bar TOC entry (when one is being passed in).
          if (nType == 4) {
            if (debugLogging) {
              log.debug("Skipping message bar entry " + tocInd);
            }
            continue;
          } else {
          }

          // Only entries with flags -1 get flags assigned. Entries that already have flags keep
          // them, even when they become the first kept entry.
          if (tocResource.getFlags() == -1) {
            // Flag the entry's role in the TOC.
            int flags;

            // The first kept entry is the body. Only the body is re-encoded, using the same
            // three-charset rule as addMessageBar.
            if (currentToc.isEmpty()) {
              String wantedEncoding;

              if (!tocResource.getEncoding().equalsIgnoreCase("UTF-16")
                  && !tocResource.getEncoding().equalsIgnoreCase("US-ASCII")
                  && !tocResource.getEncoding().equalsIgnoreCase("ISO-8859-1")) {
                wantedEncoding = "UTF-16BE";
              } else {
                wantedEncoding = null;
              }
              if (wantedEncoding != null) {
                if (debugLogging) {
                  log.debug("Setting encoding of entry " + tocInd + " to " + wantedEncoding);
                }
                tocResource.setContentString(tocResource.getContentString(), wantedEncoding);
                try {
                  tocResource.setEncoding(wantedEncoding);
                }
                catch (UnsupportedEncodingException x) {
                  // Ignore any failure.
                }
              }
              // A text or HTML body with no other entries after it (or after
              // its skipped alternative) gets different flags.
              if (tocSize <= (omitEntry ? 2 : 1) + tocInd && (nType == 1 || nType == 3)) {
                flags = 3;
              } else {
                flags = 13;
              }
            } else {
              // Every kept entry after the body gets flags 5.
              flags = 5;
            }
            tocResource.setFlags(flags);
            if (debugLogging) {
              log.debug("Set flags of entry " + tocInd + " to " + tocResource.getFlagNames());
            }
          } else {
          }
          // Try to ensure the resource has a file name.
          tempString = tocResource.getName2();
          // The literal string "null" counts as missing as well. The body gets a timestamp name
          // and later entries get "attachment" plus their original index.
          if (tempString == null || tempString.equalsIgnoreCase("null")) {
            tocResource.setName((currentToc.isEmpty() ? "Body-" + System.currentTimeMillis()
                : "attachment" + tocInd) + calculateFileNameExt(tocResource));
            if (debugLogging) {
              log.debug("Setting file name of entry " + tocInd + " to " + tocResource.getName2());
            }
          }
          // Register content id and location with map for MIME HTML processing.
          tempString = tocResource.getContentId();
          if (tempString != null) {
            cidMap.put(tempString, tocResource);
          }
          tempString = tocResource.getContentLocation();
          if (tempString != null) {
            locMap.put(tempString, tocResource);
          }
          // Both the raw and the resolved location are registered, so a reference written in
          // either form resolves.
          tempString = tocResource.getResolvedContentLocation();
          if (tempString != null) {
            locMap.put(tempString, tocResource);
          }
          // Add the entry to the TOC itself.
          currentToc.add(tocResource);
        }
      }

      // Add a blank body element if the Vector is empty after processing.
      if (currentToc.isEmpty()) {
        if (debugLogging) {
          log.debug("Creating synthetic body");
        }

        String bodyName =
            "Body-" + System.currentTimeMillis() + (isHtml ? ".html" : ".txt");
        String bodyText = (isHtml ? "&nbsp;" : " ");

        currentToc.add(0, new Resource(bodyName, associatedType, "", "",
            3, bodyText, 1));
      } else {
      }
      /*
       * Process the HTML entries so their internal links refer to the new
       * file names. This is only needed if any entry has a content id or
       * content location.
       */
      if (cidMap.size() > 0 || locMap.size() > 0) {
        if (debugLogging) {
          log.debug("Referenceable entries:\n" + refs + "\nCurrent TOC entries:\n" + currentToc);
        }
        tocSize = currentToc.size();
        for (tocInd = 0; tocInd < tocSize; tocInd++) {
          Resource tocResource = (Resource) currentToc.elementAt(tocInd);
          // Only type 1 entries are rewritten. Text entries can still be reference targets, but
          // their own content is not parsed.
          if (tocResource.getType() == 1) {
            processMHTML(tocResource, refs);
          } else {
          }
        }
      } else {
      }
      // Done processing, return the new TOC.
      tocEntries = currentToc;
      if (debugLogging) {
        log.debug("Returning new TOC entries:\n" + tocEntries);
      }
    } else {
    }
    return tocEntries;
  }

  /**
   * Processes the attributes of one tag, rewriting the attribute that
   * references content to the file name of the TOC entry it resolves to and,
   * for anchors, making sure the tag has a <code>target=_blank</code>
   * attribute.
   * 
   * 
   * @param htmlResource The resource corresponding to the HTML content that
   * contains the specified data.
   * @param htmlText The raw HTML content of the part to analyze.
   * @param pos Position to start parsing the HTML.
   * @param dir Directory of the web page, used to resolve relative
   * references, or <code>null</code> if there is none.
   * @param newData Where to store the updated text.
   * @param refs The maps of content id and content locations to TOC entries.
   * The structure starts with a map keyed by the name {@link #REF_CID} or
   * {@link #REF_LOC}. These sub-maps' keys are the content ids or locations
   * of the TOC entries. Their values are the entries themselves.
   * @param tagName The tag name, in lower case.
   * @param attrName The name of the attribute that references content.
   * 
   * @return The position within the data of the end of the attribute itself.
   */
  private static int processAttribute(Resource htmlResource, String htmlText, int pos,
      String dir, StringBuffer newData, Map refs, String tagName, String attrName) {
    // Called with pos just after the tag name. It stops after the referencing attribute and, for
    // anchors, the target attribute, leaving the remaining attributes for the caller to copy
    // verbatim.
    boolean debugLogging = log.isDebugEnabled();
    Matcher aMatch;
    boolean lastTag = false;
    boolean needTarget = false;

    if (debugLogging) {
      log.debug("  Looking for attribute '" + attrName + "' starting at " + pos);
    }
    aMatch = attrPattern.matcher(htmlText);

    Resource resolvedTo = null;

    if (tagName.equals("a")) {
      // Anchors need a target=_blank attribute.
      needTarget = true;
    } else {
    }
    // resolveReference walks up from this resource to check access, so it starts as the HTML
    // resource itself.
    resolvedTo = htmlResource;

    // Only parse one attribute at a time.
    while (!lastTag && aMatch.find(pos)) {
      String attrDef;
      String attrValue;

      if (debugLogging) {
        log.debug("  Found [" + aMatch.group() + "] at " + aMatch.start());
      }
      // Copy everything before the matched attribute verbatim.
      newData.append(htmlText.substring(pos, aMatch.start()));
      pos = aMatch.end();

      // Get basic attribute info.
      attrDef = aMatch.group(2); // ident
      // Group 4 is the quoted value and group 5 the unquoted one. Both are null for a bare
      // attribute, and resolveReference then returns null.
      attrValue = aMatch.group(aMatch.group(3) == null ? 5 : 4);
      // Group 6 matches the closing '>', which is consumed. It is written back after the loop, so
      // lastTag must be kept.
      lastTag = (aMatch.group(6) != null);

      if (debugLogging) {
        log.debug("      Name:        " + attrDef);
        log.debug("      Value:       " + attrValue);
        log.debug("      End of tag?: " + lastTag);
      }

      // Check for the right attribute.
      if (attrDef.equalsIgnoreCase(attrName)) {
        // Found the attribute, now check for its embedded content.
        resolvedTo = resolveReference(attrValue, dir, resolvedTo, refs);
        if (debugLogging) {
          log.debug("    Resolved [" + attrValue + ", " + dir + "] to "
              + (resolvedTo == null ? "null" : "TOC " + resolvedTo.getIndex()));
        }
        // If so, translate it to the content's file name.
        if (resolvedTo != null) {
          if (debugLogging) {
            log.debug("    Translating from " + attrValue + " to "
                + UrlCodec.encode(resolvedTo.getName2(), 128));
          }
          // Flag the resource as referenced.
          resolvedTo.setFlags(resolvedTo.getFlags() | 0x10);
          // The value is always rewritten in double quotes with the URL-encoded file name,
          // whatever quoting the source used.
          newData.append(' ').append(attrName).append("=\"").append(
              UrlCodec.encode(resolvedTo.getName2(), 128)).append(
              '\"');
        } else {
          // Not a known content file, output as is.
          if (debugLogging) {
            log.debug("    "
                + (attrValue == null ? "empty attribute " + attrDef : attrValue)
                + " doesn't reference an entry, leaving as is");
          }
          newData.append(aMatch.group(1));
        }
        // There's no need to continue checking this attribute.
        attrName = null;
      } else {
        // Check for the target attribute.
        if (needTarget && attrDef.equalsIgnoreCase("target")) {
          if (debugLogging) {
            log.debug("    "
                + (aMatch.group(1).equals(TARGET_BLANK) ? "Leaving" : "Replacing with")
                + TARGET_BLANK);
          }
          // Any target attribute is written as target=_blank.
          newData.append(TARGET_BLANK);
          needTarget = false;
        } else {
          // Not the attribute. Copy and continue.
          newData.append(aMatch.group(1));
        }
      }
      // See if we can stop checking.
      if (!needTarget && attrName == null) {
        // Done with this attribute.
        break;
      } else {
      }
    }
    // Add the target attribute if it wasn't seen.
    if (needTarget) {
      if (debugLogging) {
        log.debug("    No target attribute seen, adding target=_blank");
      }
      newData.append(TARGET_BLANK);
    } else {
    }
    if (lastTag) {
      newData.append('>');
    } else {
    }
    if (debugLogging) {
      log.debug("  Returning position of " + pos);
    }
    return pos;
  }

  /**
   * Reads the <code>href</code> of a base tag into <code>base[0]</code> as a
   * directory. The tag itself isn't copied to <code>newData</code>.
   * 
   * @return The position within the data after the parsed attributes.
   */
  private static int processBase(String htmlText, int pos, String[] base, StringBuffer newData) {
    boolean debugLogging = log.isDebugEnabled();
    Matcher aMatch;
    boolean lastTag = false;

    if (debugLogging) {
      log.debug("  Looking for attribute 'href' starting at " + pos);
    }
    aMatch = attrPattern.matcher(htmlText);

    // Only deal with the first href.
    String bset = null;

    // The loop always runs to the end of the tag so that all of its attributes are consumed.
    while (!lastTag && aMatch.find(pos)) {
      if (debugLogging) {
        log.debug("  Found [" + aMatch.group() + "] at " + aMatch.start());
      }
      // The base tag is dropped, so nothing is copied.
      pos = aMatch.end();
      lastTag = (aMatch.group(6) != null);

      if (bset == null) {
        // Get basic attribute info.
        String attrDef = aMatch.group(2); // ident
        String attrValue = aMatch.group(aMatch.group(3) == null ? 5 : 4);

        if (debugLogging) {
          log.debug("      Name:        " + attrDef);
          log.debug("      Value:       " + attrValue);
          log.debug("      End of tag?: " + lastTag);
        }
        if (attrDef.equalsIgnoreCase("href") && attrValue != null) {
          bset = toDir(attrValue);
        } else {
        }
      } else {
        // We have what we need.
      }
    }
    if (debugLogging) {
      if (bset != null) {
        log.debug("  Found a base of \"" + bset + "\"");
      }
      log.debug("  Returning position of " + pos);
    }
    // base[0] is changed only when an href was found, so a base tag without an href keeps the
    // earlier directory.
    if (bset != null) {
      base[0] = bset;
    }
    return pos;
  }

  /**
   * Rewrites the references in the HTML content of the specified resource
   * to the file names of the TOC entries they refer to, flagging the
   * referenced entries, and removes base tags.
   * 
   * 
   * @param htmlResource The resource corresponding to the HTML content.
   * @param refs The maps of content id and content locations to TOC entries.
   * The structure starts with a map keyed by the name {@link #REF_CID} or
   * {@link #REF_LOC}. These sub-maps' keys are the content ids or locations
   * of the TOC entries. Their values are the entries themselves.
   *  
   */
  private static void processMHTML(Resource htmlResource, Map refs) {
    boolean debugLogging = log.isDebugEnabled();
    String htmlText = htmlResource.getContentString();
    StringBuffer newData = new StringBuffer();
    String fieldValue;
    int tagStart;
    Matcher tMatch;
    String tagName;
    String attrName;
    String[] bset = new String[1];

    bset[0] = null;
    fieldValue = htmlResource.getContentLocation();
    // Only a location containing ":/" is used as the base directory, so relative locations never
    // set a base.
    if (fieldValue != null && fieldValue.indexOf(":/") != -1) {
      // Absolute URI
      bset[0] = toDir(fieldValue);
    } else {
    }
    tMatch = tagPattern.matcher(htmlText);
    tagStart = 0; // No data copied so far.

    if (debugLogging) {
      log.debug("Examining:\n" + htmlText);
    }
    // tagStart always moves forward, either to the end of the processed attributes or past the tag
    // name.
    while (tMatch.find(tagStart)) {
      if (debugLogging) {
        log.debug("Found [" + tMatch.group() + "] at " + tMatch.start());
      }
      // Copy everything up till the start.
      newData.append(htmlText.substring(tagStart, tMatch.start()));
      tagName = tMatch.group(1).toLowerCase();
      if (tagName.equals("base")) {
        // Capture the current base and remove its tag.
        tagStart = processBase(htmlText, tMatch.end(), bset, newData);
      } else {
        // Copy the first matching tag and attribute.
        newData.append(tMatch.group());
        // tagPattern and tagAttrs must name the same tags apart from base. A tag without an entry
        // is logged, and its attributes are copied without rewriting.
        attrName = (String) tagAttrs.get(tagName);
        if (attrName == null) {
          log.error("Don't have attribute to check for tag <" + tMatch.group(1) + ">");
          tagStart = tMatch.end();
        } else {
          tagStart =
              processAttribute(htmlResource, htmlText, tMatch.end(), bset[0], newData, refs,
                  tagName, attrName);
        }
      }
    }
    // Finish copy.
    newData.append(htmlText.substring(tagStart));
    if (debugLogging) {
      if (!htmlText.equals(newData.toString())) {
        log.debug("Settings data to:\n" + newData);
      } else {
        log.debug("Data unchanged");
      }
    }
    // The content is re-encoded with the resource's current encoding, so any charset change must
    // be made before this call.
    htmlResource.setContentString(newData.toString(), htmlResource.getEncoding());
  }

  /**
   * Resolves a reference and determines if the resolved resource can be
   * accessed from the referencing resource.
   * 
   * @param ref The raw reference, as found in the HTML source. This is
   * generally either a URI with either the "cid" or the root location as the
   * scheme, or a relative URI. A <code>null</code> will result in
   * <code>null</code> being returned immediately.
   * 
   * @param dir The directory of a relative file name/location of
   * <code>refObj</code>. This may be null if there's no directory (relative
   * or absolute) to use in conjunction with <code>ref</code> to get a full
   * absolute URI.
   * 
   * @param refObj The object that is trying to reference/refer to another
   * resource.
   * 
   * @param refs The maps of content id and content locations to TOC entries.
   * The structure starts with a map keyed by the name {@link #REF_CID} or
   * {@link #REF_LOC}. These sub-maps' keys are the content ids or locations
   * of the TOC entries. Their values are the entries themselves.
   * 
   * @return The <code>Resource</code> that is the target of the specified
   * reference if one exists and it is accessible from the referencing
   * resource. To be accessible, the target either has no parent, or its
   * parent is the referencing resource or one of its ancestors.
   */
  private static Resource resolveReference(String ref, String dir, Resource refObj, Map refs) {
    Resource resolvedTo;
    boolean debugLogging = log.isDebugEnabled();
    String key;
    Map locRef;

    if (ref == null) {

      if (debugLogging) {
        log.debug("    Reference to resolved is null, returning null");
      }
      resolvedTo = null;
    } else {

      // Check for the access to cid.
      if (ref.startsWith("cid:")) {
        // A "cid:" prefix is matched case-sensitively and removed, because cidMap keys are bare
        // content ids.
        ref = ref.substring(4);
        key = REF_CID;
      } else {
        int colPos;

        // Generate absolute location, if necessary
        colPos = ref.indexOf(':') + 1;
        if (dir != null && colPos < ref.length() && ref.charAt(colPos) != '/') {
          // For "name:rest" the scheme is removed before joining, so "x:a.gif" becomes dir +
          // "a.gif".
          ref = dir + ref.substring(colPos);
        } else {
        }
        key = REF_LOC;
      }
      // Try resolving the reference.
      if (debugLogging) {
        log.debug("    Looking for " + ref + " in " + key + " Map");
      }
      locRef = (Map) refs.get(key);
      // containsKey is used so that a key mapped to null still counts as found and cannot reach
      // getParent with a null.
      if (!locRef.containsKey(ref)) {

        if (debugLogging) {
          log.debug("    Not found, returning null");
        }
        resolvedTo = null;
      } else {
        // Check for accessibility.
        resolvedTo = (Resource) locRef.get(ref);
        if (debugLogging) {
          log.debug("    Found TOC " + resolvedTo.getIndex() + ", checking accessibility");
        }

        // Need the parent of the target.
        Resource tgtParent = resolvedTo.getParent();

        if (tgtParent == null) {

          // Top resource (no parent) is always good when checking from below.
          if (debugLogging) {
            log.debug("    Accessible (referenced entry has no parent), returning TOC "
                + resolvedTo.getIndex());
          }
        } else {

          /*
           * While the target's parent isn't found, walk up the tree of
           * parent resources.
           */
          while (tgtParent != refObj) {
            Resource parent = refObj.getParent();

            if (parent == refObj || parent == null) {

              // A top-most resource has itself or null as its parent.
              if (debugLogging) {
                log.debug("    Not accessible (didn't find referenced parent), returning null");
              }
              return null;
            }
            refObj = parent;
          }
          if (debugLogging) {
            log.debug("    Accessible (referenced parent found), returning TOC "
                + resolvedTo.getIndex());
          }
        }
      }
    }
    return resolvedTo;
  }

  /**
   * Returns the directory portion of the specified location (i.e. change
   * <code>http://domain/path/file.html</code> to
   * <code>http://domain/path/</code> or
   * <code>./subdir/child.zip to ./subdir/</code>). If <code>loc</code>
   * has no '/', or if its last slashes directly follow a colon (i.e.
   * <code>http://domain</code>), then <code>loc</code> with a '/' appended
   * is returned.
   * 
   * @param loc Location of file.
   * @return Directory of the file name, ending with a '/'.
   */
  private static String toDir(String loc) {
    int ind = loc.lastIndexOf('/');

    if (ind != -1) {
      // Skip back over the run of slashes.
      while (ind >= 0 && loc.charAt(ind) == '/') {
        ind--;
      }
      // ind == -1 means the string starts with slashes, so substring(0, 1) returns "/".
      if (ind == -1 || loc.charAt(ind) != ':') {
        // Keep one slash after the directory.
        return loc.substring(0, ind + 2);
      }
    }
    return loc + '/';
  }

  /**
   * Renders the message bar and adds it to the TOC.
   * 
   * @param contents Template data to render as part of this message bar.
   * 
   * @param toc The TOC entries to add the message bar to.
   * 
   * @return The message bar content that was created.
   * 
   * @throws IOException If any file-related issue prevents the use of the
   * necessary template.
   */

  public String addMessageBar(Map contents, Vector toc) throws IOException {

    // Throws if no bar template was given, because the static method reads the encoding from a
    // null config.
    return addMessageBar(m_messageBarTemplateHelper, m_messageBarTemplateParameters, contents, toc,
        m_messageLocale);
  }

  /**
   * Renders the contents of a document using the body template rendered with
   * the indicated contents.
   * 
   * @param contents Template data to render within this document.
   * 
   * @param contentType content-type of the body part.
   * 
   * @return The message body content that was created.
   * 
   * @throws IOException If any file-related issue prevents the use of the
   * necessary template.
   */

  public String getBodyText(Map contents, String contentType) throws IOException {
    return getBodyText(contents, contentType, m_messageLocale);
  }

  /**
   * Renders the contents of a document using the body template rendered with
   * the indicated contents, and with the specified locale.
   * 
   * @param contents Template data to render within this document.
   * 
   * @param contentType content-type of the message part.
   * 
   * @param locale The locale to use to render the body, or <code>null</code>
   * if there's no need for a locale.
   * 
   * @return The message body content that was created.
   * 
   * @throws IOException If any file-related issue prevents the use of the
   * necessary template.
   */

  public String getBodyText(Map contents, String contentType, Locale locale)
      throws IOException {
    String body;
    EmailTemplate template;

    // HTML uses the HTML body template only when one exists. Otherwise it falls back to the text
    // template, and if neither exists a fixed message is returned.
    if (contentType.equalsIgnoreCase("text/html") && m_bodyHTMLTemplateHelper != null) {
      template = m_bodyHTMLTemplateHelper;
    } else {
      if (m_bodyTextTemplateHelper != null) {
        template = m_bodyTextTemplateHelper;
      } else {
        template = null;
      }
    }
    if (template != null) {
      body = template.render(contents, locale);
    } else {
      body = "Body Template Handler not properly initialized";
    }
    return body;
  }

  /**
   * Returns the locale being used for the envelope.
   * 
   * @return The <code>Locale</code> that was most recently established for this
   * envelope, or <code>null</code> if no locale was established.
   */
  public Locale getLocale() {
    return m_messageLocale;
  }

  /**
   * Returns the template handler to use to generate the message bar content.
   * 
   * @return The message bar template handler created in the constructor, or
   * <code>null</code> if no message bar template was specified.
   */
  public EmailTemplate getMessageBarTemplateHelper() {
    return m_messageBarTemplateHelper;
  }

  /**
   * Returns the message bar template parameters.
   * 
   * @return The template parameters for this instance, or <code>null</code> if
   * no template has been specified or it was specified as
   * <code>null</code>.
   */
  public TemplateConfig getMessageBarTemplateParameters() {
    return m_messageBarTemplateParameters;
  }

  /**
   * Renders the contents of a message using the message template rendered with
   * the indicated contents.
   * 
   * @param contents Template data to render within this message.
   * 
   * @param contentType content-type of the message part.
   * 
   * @return The message text.
   * 
   * @throws IOException If any file-related issue prevents the use of the
   * necessary template.
   */

  public String getMessageText(Map contents, String contentType) throws IOException {

    return getMessageText(contents, contentType, m_messageLocale);
  }

  /**
   * Renders the contents of a message using the message template rendered with
   * the indicated contents, and with the specified locale.
   * 
   * @param contents Template data to render within this message.
   * 
   * @param contentType content-type of the message part.
   * 
   * @param locale The locale to use to render the message, or <code>null</code>
   * if there's no need for a locale.
   * 
   * @return The message text.
   * 
   * @throws IOException If any file-related issue prevents the use of the
   * necessary template.
   */

  public String getMessageText(Map contents, String contentType, Locale locale)
      throws IOException {
    String message;
    EmailTemplate template;

    // A temporary template is used for exactly one call and then cleared. The locale argument
    // still applies to it.
    if (contentType.equalsIgnoreCase("text/html")) {
      if (m_tempMessageHTMLTemplateHelper != null) {
        message = m_tempMessageHTMLTemplateHelper.render(contents, locale);
        // Cleared only after render returns. If render throws, the temporary template stays for
        // the next call.
        m_tempMessageHTMLTemplateHelper = null;
        return message;
      } else {
        template = m_messageHTMLTemplateHelper;
      }
    } else {
      if (m_tempMessageTextTemplateHelper != null) {
        message = m_tempMessageTextTemplateHelper.render(contents, locale);
        m_tempMessageTextTemplateHelper = null;
        return message;
      } else {
        template = m_messageTextTemplateHelper;
      }
    }
    if (template != null) {
      message = template.render(contents, locale);
    } else {
      message = "Message Template Handler not properly initialized";
    }
    return message;
  }

  /**
   * Sets the locale to use with the contained templates.
   * 
   * @param locale Locale to use with the templates.
   */
  public void setLocale(Locale locale) {
    m_messageLocale = locale;
  }


  /**
   * Sets an HTML-based temporary template used once for the next HTML message
   * text. Once this temporary template has been used with
   * <code>getMessageText</code>, the message template provided via the
   * constructor is used again.
   * 
   * @param tempMsgTemplate The template parameters to construct the temporary
   * template, or <code>null</code> to leave the current one.
   * 
   * @throws IOException if an error is encountered while processing the message
   * template.
   * @see #getMessageText(Map, String)
   */
  public void setTempMessageHTMLTemplateParameters(TemplateConfig tempMsgTemplate)
      throws IOException {
    // A null argument keeps any pending temporary template rather than clearing it.
    if (tempMsgTemplate != null) {
      m_tempMessageHTMLTemplateHelper = new EmailTemplate(tempMsgTemplate);
    } else {
    }
  }

  /**
   * Sets a text template used once for the next text message text. Once this
   * temporary template has been used with <code>getMessageText</code>, the
   * message template provided via the constructor is used again.
   * 
   * @param tempMsgTemplate The template parameters to construct the temporary
   * template, or <code>null</code> to leave the current one.
   * 
   * @throws IOException if an error is encountered while processing the message
   * template.
   * @see #getMessageText(Map, String)
   */
  public void setTempMessageTextTemplateParameters(TemplateConfig tempMsgTemplate)
      throws IOException {
    // A null argument keeps any pending temporary template rather than clearing it.
    if (tempMsgTemplate != null) {
      m_tempMessageTextTemplateHelper = new EmailTemplate(tempMsgTemplate);
    } else {
    }
  }
}
