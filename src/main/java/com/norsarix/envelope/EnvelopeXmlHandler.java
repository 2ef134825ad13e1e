package com.norsarix.envelope;

import com.norsarix.templateengine.TemplateException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that builds PassphraseForm objects based on
 * envelopes.xml.
 *
 * @see org.xml.sax.helpers.DefaultHandler#startElement
 * @see org.xml.sax.helpers.DefaultHandler#characters
 * @see org.xml.sax.helpers.DefaultHandler#endElement
 */
final class EnvelopeXmlHandler extends DefaultHandler {

    /**
     * Stack containing the tags that have been parsed but not yet closed.
     * The top of the stack contains the tag that is currently being
     * parsed.
     */
    private Stack tagStack = new Stack();

    /**
     * Stack containing entities (Map, PassphraseForm, and so forth)
     * that have been initialized but not yet committed to their parents.
     * <p>
     * Leaf objects (StringBuffer) are placed onto the stack first and then
     * converted to and committed in the next level.
     */
    private Stack objectStack = new Stack();

    /** Tag names of text elements directly under a GraphicEntry */
    private final List graphicElements = Arrays.asList(new String[] {
            "source", "link", "cache", "explode", "size", "alt" });

    /** Tag names of elements directly under a PassphraseForm */
    private final List envelopeElements = Arrays.asList(new String[] { "TEName",
            "encoding", "script", "sso", "forms", "passphrase", "info",
            "buttons", "checkboxes", "key",
            "addresses", "links", "graphic", "field", "source" });

    /**
     * Returns the value of a required attribute.
     *
     * @param attributes Element being parsed
     * @param name Name of the attribute, which is assumed is required
     * @return the attribute's value
     * @throws SAXException if the attribute is not present
     */
    private String requireAttribute(Attributes attributes, String name)
            throws SAXException {
        // The message lists the tag stack to show where in the document the attribute is missing.
        String value = attributes.getValue(name);
        if (value == null) {
            throw new SAXException("Attribute " + name
                    + " not specified in " + tagStack);
        }
        return value;
    }

    /**
     * Raises an exception for an unexpected element.
     *
     * @throws SAXException
     */
    private void unexpectedElement() throws SAXException {
        throw new SAXException("Unexpected XML element " + tagStack);
    }

    /**
     * Converts a boolean attribute.
     *
     * @param value Attribute value
     * @return boolean corresponding to the attribute
     * @throws SAXException if the attribute is not the string representation
     * of a boolean
     */
    private boolean parseBoolean(String value) throws SAXException {
        boolean result;
        // Only the exact lowercase "true" or "false" is accepted; any other spelling is rejected.
        if (Boolean.TRUE.toString().equals(value)) {
            result = true;
        }
        else if (Boolean.FALSE.toString().equals(value)) {
            result = false;
        }
        else {
            throw new SAXException("Attribute value " + value
                + " is not a boolean");
        }
        return result;
    }

    /**
     * Returns the value of a required boolean attribute.
     *
     * @param attributes Element being parsed
     * @param name Name of the attribute, which is assumed is required
     * @return the attribute's value as a boolean
     * @throws SAXException if the attribute is not present
     */
    private boolean requireBoolean(Attributes attributes, String name)
            throws SAXException {
        return parseBoolean(requireAttribute(attributes, name));
    }

    /**
     * Receive notification of character data inside an element.
     *
     * @param ch the characters
     * @param start the start position in the character array
     * @param length the number of characters to use from the character
     * array
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is kept only for leaf elements, whose StringBuffer is on top; other text such as
        // whitespace between elements is dropped.
        Object top = objectStack.peek();
        if (top instanceof StringBuffer) {
            // Each chunk is trimmed separately, and SAX may split text into several chunks, so
            // spaces where a chunk breaks can be lost.
            String newText = new String(ch, start, length);
            ((StringBuffer) top).append(newText.trim());
        }
    }

    /**
     * Receive notification of the end of an element.
     *
     * @param uri namespace URI of the element, or the empty string if
     * namespace processing is disabled (the default)
     * @param localName local name of the element, or the empty string if
     * namespace recognition is disabled
     * @param qName element name (prefix:localName) or the empty string if
     * namespace recognition is disabled; with the current configuration, this
     * is always the tag name
     * @throws SAXException if the tag is unexpected
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The closing tag must match the innermost open tag, which catches a mismatched nesting
        // order.
        if (!qName.equals(tagStack.peek())) {
            throw new SAXException("Unexpected </" + qName + ">");
        }
        try {
            Object top = objectStack.peek();
            if (top instanceof Map) {
                // Closing envelopes copies the entries of the top-level map into the loader's map.
                EnvelopeLoader.getEnvelopes().putAll((Map) top);
            }
            else if (top instanceof PassphraseForm) {
                // Closing an envelope pops it and registers it in the map below it.
                if (qName.equals("envelope")) {
                    PassphraseForm envelope
                            = (PassphraseForm) objectStack.pop();
                    Map map = (Map) objectStack.peek();
                    envelope.registerIn(map);
                }
                else if (!envelopeElements.contains(qName)) {
                    unexpectedElement();
                }
            }
            else if (top instanceof GraphicEntry) {
                if (qName.equals("graphic")) {
                    GraphicEntry graphic
                            = (GraphicEntry) objectStack.pop();
                    ((PassphraseForm) objectStack.peek()).addGraphic(graphic);
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof Anchor) {
                if (qName.equals("anchor")) {
                    Anchor anchor = (Anchor) objectStack.pop();
                    ((GraphicEntry) objectStack.peek()).setAnchor(anchor);
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof FormField) {
                if (qName.equals("field")) {
                    FormField field = (FormField) objectStack.pop();
                    ((PassphraseForm) objectStack.peek()).addField(field);
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof TextEntry) {
                if (qName.equals("entry")) {
                    TextEntry entry = (TextEntry) objectStack.pop();
                    ((FormField) objectStack.peek()).setEntry(entry);
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof StringBuffer) {
                // A leaf's text is popped first; the object beneath it decides what the tag name
                // means.
                String value = objectStack.pop().toString();
                // Tag is a continuous piece of text. See what to do with it
                top = objectStack.peek();
                if (top instanceof PassphraseForm) {
                    PassphraseForm form = (PassphraseForm) top;
                    if (qName.equals("source")) {
                        try {
                            form.setFilePath(value);
                        }
                        catch (IOException e) {
                            throw new SAXException("Unable to set envelope source "
                                + value, e);
                        }
                    }
                    else {
                        unexpectedElement();
                    }
                }
                else if (top instanceof GraphicEntry) {
                    GraphicEntry graphic = (GraphicEntry) top;
                    if (qName.equals("source")) {
                        graphic.setSource(value);
                    }
                    else if (qName.equals("link")) {
                        graphic.setLinkTemplate(value);
                    }
                    else if (qName.equals("cache")) {
                        // The tag names cache and explode map to keep-aspect and scale-to-fit,
                        // which are not the names they suggest.
                        graphic.setKeepAspect(parseBoolean(value));
                    }
                    else if (qName.equals("explode")) {
                        graphic.setScaleToFit(parseBoolean(value));
                    }
                    else if (qName.equals("size")) {
                        // An empty size becomes 0; any other text that is not a number throws
                        // NumberFormatException, which is not caught here.
                        graphic.setSize(value.length() > 0
                            ? Integer.parseInt(value) : 0);
                    }
                    else if (qName.equals("alt")) {
                        graphic.setAltTemplate(value);
                    }
                    else {
                        unexpectedElement();
                    }
                }
                else if (top instanceof FieldLabel) {
                    if (qName.equals("title")) {
                        FieldLabel label = (FieldLabel) objectStack.pop();
                        label.setText(value);
                        ((FormField) objectStack.peek()).setLabel(label);
                    }
                    else {
                        unexpectedElement();
                    }
                }
            }
            // The tag is popped only after its object is handled, so errors above report the tag
            // stack with this tag still on it.
            tagStack.pop();
        }
        catch (EmptyStackException e) {
            // Popping or peeking an empty stack means the closing tag has no matching parent
            // object.
            unexpectedElement();
        }
        catch (ClassCastException e) {
            throw new SAXException("Wrong class in object stack", e);
        }
    }

    /**
     * Receive notification of the start of an element.
     *
     * @param uri namespace URI of the element, or the empty string if
     * namespace processing is disabled (the default)
     * @param localName local name of the element, or the empty string if
     * namespace recognition is disabled
     * @param qName element name (prefix:localName) or the empty string if
     * namespace recognition is disabled; with the current configuration, this
     * is always the tag name
     * @param attributes Element attributes
     * @throws SAXException if the tag cannot be processed
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes)
                throws SAXException {
        // The tag is pushed before any checks, so error messages include the element that caused
        // them.
        tagStack.push(qName);
        try {
            // An empty stack throws here, and the handler below accepts only the root envelopes
            // element.
            Object top = objectStack.peek();
            if (top instanceof Map) {
                // Inside <envelopes>
                if (qName.equals("envelope")) {
                    PassphraseForm envelope = new PassphraseForm();
                    // The name attribute becomes the key of this envelope in the loader's map.
                    String name = requireAttribute(attributes, "name");
                    envelope.setName(name);
                    objectStack.push(envelope);
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof PassphraseForm) {
                // Children that only carry attributes set values directly on the form and push
                // nothing.
                PassphraseForm form = (PassphraseForm) top; 
                if (qName.equals("TEName")) {
                    String templateName
                            = requireAttribute(attributes, "name");
                    try {
                        form.setTemplateName(templateName);
                    }
                    catch (TemplateException e) {
                        throw new SAXException("Template engine "
                            + templateName + " not found", e);
                    }
                }
                else if (qName.equals("encoding")) {
                    String encoding = requireAttribute(attributes, "name");
                    try {
                        form.setEncoding(encoding);
                    }
                    catch (UnsupportedEncodingException e) {
                        throw new SAXException("encoding " + encoding
                            + " not supported", e);
                    }
                }
                else if (qName.equals("script")) {
                    form.setValidateOnSubmit(requireBoolean(attributes,
                        "useScript"));
                }
                else if (qName.equals("sso")) {
                    form.setStrict(requireBoolean(attributes, "enable"));
                }
                else if (qName.equals("forms")) {
                    // Attribute names do not match the setters they feed; each setter below
                    // receives the attribute named next to it.
                    form.setAutoSave(requireBoolean(attributes, "useGetForGPT"));
                }
                else if (qName.equals("passphrase")) {
                    form.setFlag("usePassphrase",
                        requireBoolean(attributes, "usePassphrase"));
                }
                else if (qName.equals("info")) {
                    form.setFlag("showSenderAuth",
                        requireBoolean(attributes, "showSenderAuth"));
                    form.setFlag("showSensitivity",
                        requireBoolean(attributes, "showSensitivity"));
                }
                else if (qName.equals("buttons")) {
                    form.setFlag("openButton",
                        requireBoolean(attributes, "open"));
                    form.setFlag("saveButton",
                        requireBoolean(attributes, "save"));
                    form.setFlag("openOnlineLink",
                        requireBoolean(attributes, "openOnline"));
                }
                else if (qName.equals("checkboxes")) {
                    form.setHidePassphrase(requireBoolean(attributes,
                        "openOffline"));
                    form.setNoCache(requireBoolean(attributes,
                        "rememberUserKey"));
                    form.setShowCompanyURL(requireBoolean(attributes,
                        "rememberEnvelopeKey"));
                    form.setShowHelpLink(requireBoolean(attributes,
                        "rememberMe"));
                    form.setShowForgotLink(requireBoolean(attributes,
                        "enablePSP"));
                    form.setShowNotListed(requireBoolean(attributes,
                        "autoOpen"));
                }
                else if (qName.equals("key")) {
                    form.setKeyFieldSeparator(requireAttribute(attributes,
                            "fieldSeparator"));
                    form.setKeyCaseSensitive(requireBoolean(attributes,
                        "caseSensitive"));
                }
                else if (qName.equals("addresses")) {
                    form.setTitle(requireAttribute(attributes, "mobile"));
                }
                else if (qName.equals("links")) {
                    form.setCompanyURL(requireAttribute(attributes, "company"));
                    form.setHelpURL(requireAttribute(attributes, "help"));
                    form.setNotListedURL(requireAttribute(attributes,
                        "notListed"));
                    form.setForgotPasswordURL(requireAttribute(attributes,
                        "forgotPassword"));
                    form.setPassphraseNotShownURL(requireAttribute(attributes,
                        "passphraseNotShown"));
                }
                else if (qName.equals("graphic")) {
                    GraphicEntry graphic = new GraphicEntry();
                    graphic.setName(requireAttribute(attributes, "name"));
                    objectStack.push(graphic);
                }
                else if (qName.equals("field")) {
                    FormField field = new FormField();
                    field.setName(requireAttribute(attributes, "name"));
                    String value
                            = requireAttribute(attributes, "position");
                    // The position must be exactly one character; it is stored as a char.
                    if (value.length() != 1) {
                        throw new SAXException("Invalid position attribute"
                            + " value " + value);
                    }
                    field.setPosition(value.charAt(0));
                    objectStack.push(field);
                }
                else if (qName.equals("source")) {
                    // Leaf elements are text content
                    objectStack.push(new StringBuffer());
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof GraphicEntry) {
                if (qName.equals("anchor")) {
                    Anchor anchor = new Anchor();
                    anchor.setName(requireAttribute(attributes, "name"));
                    anchor.setHref(requireAttribute(attributes, "href"));
                    anchor.setNewWindow(requireBoolean(attributes,
                        "newWindow"));
                    anchor.setId(requireAttribute(attributes, "id"));
                    anchor.setCssClass(requireAttribute(attributes, "classAttr"));
                    anchor.setTitle(requireAttribute(attributes, "title"));
                    objectStack.push(anchor);
                }
                else if (graphicElements.contains(qName)) {
                    // Leaf elements
                    objectStack.push(new StringBuffer());
                }
                else {
                    unexpectedElement();
                }
            }
            else if (top instanceof FormField) {
                if (qName.equals("title")) {
                    FieldLabel label = new FieldLabel();
                    label.setId(requireAttribute(attributes, "id"));
                    label.setCssClass(requireAttribute(attributes, "classAttr"));
                    objectStack.push(label);
                    objectStack.push(new StringBuffer());
                }
                else if (qName.equals("entry")) {
                    TextEntry entry = new TextEntry();
                    // A size or maxLen that is not an integer throws NumberFormatException, which
                    // is not turned into a SAXException.
                    entry.setSize(Integer.parseInt(requireAttribute(
                            attributes, "size")));
                    entry.setMaxLength(Integer.parseInt(requireAttribute(
                            attributes, "maxLen")));
                    entry.setPassword(parseBoolean(requireAttribute(attributes,
                            "obscure")));
                    entry.setId(requireAttribute(attributes, "id"));
                    entry.setCssClass(requireAttribute(attributes, "classAttr"));
                    entry.setTitle(requireAttribute(attributes, "title"));
                    objectStack.push(entry);
                }
                else {
                    unexpectedElement();
                }
            }
        }
        catch (EmptyStackException e) {
            // The root element is the only tag allowed while the object stack is empty; it starts
            // a fresh map of envelopes.
            if (qName.equals("envelopes")) {
                objectStack.push(new HashMap());
            }
            else {
                unexpectedElement();
            }
        }
    }
}
