/*
 * Parses an XML encryption config into a DOM once, at construction, and answers settings lookups
 * against that tree. getSetting turns dotted property names into XPath through toXPath, while
 * loadParts, resolvePairs and loadKeys read the part, algorithm and key lists directly. Every
 * looked-up result, null included, is kept in one shared cache map. hasSetting only reports
 * whether that cache holds a key, so it turns true after the first lookup. getProperties walks the
 * tree through flattenNode to give a flat dotted view whose names follow the same scheme toXPath
 * reads.
 */
package com.norsarix.mail.internet;

import com.norsarix.htmlres.CryptoConfig;
import com.norsarix.htmlres.Resource;
import com.norsarix.util.StringConversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlConfig extends MapSettings {
	public static String rootElement = "encryption";
	public static String accountIdAttribute = "acctId";
	public static String accountIdXPath = "/" + rootElement + "/@" + accountIdAttribute;

	private static XPath xpath = XPathFactory.newInstance().newXPath();

	/**
	 * toXPath applies these in order after index conversion. The root prefix is added before
	 * count() wraps the whole path, and dots become slashes last. Example: "parts.count" becomes
	 * "parts.part.count", then "/encryption/parts.part.count", then
	 * "count(/encryption/parts.part)", then "count(/encryption/parts/part)".
	 */
	private static final String[][] pathRewrites = {
		{ "(^keys\\.[^\\[.]+)", "$1.key" },
		{ "(^parts)(\\[[^\\]]+|\\.count)", "$1.part$2" }, // use parts.part for lists of <part><desc> etc
		{ "^algorithm\\.", "algorithms\\." },
		{ "^proxy\\.(\\w+)\\.(\\w+)$", "proxies\\/proxy[@name=\"$1\"]\\/$2" },
		{ "^(.*)", "/" + rootElement + "/$1" },
		{ "(.*)\\.count$", "count($1)" },
		{ "\\.", "/" },
	};
	/**
	 * Matches a dot followed by digits, which is a zero-based index segment of a property name.
	 */
	private static final java.util.regex.Pattern indexPattern = java.util.regex.Pattern.compile("\\.(\\d+)");

	private Document document;
	/**
	 * Memo for getSetting results under their property names, and for list results under bracketed
	 * keys such as "PARTS[]". Null results are stored too, so an absent setting is searched for
	 * only once.
	 */
	private Map cache = new HashMap();

	public XmlConfig(File configFile,	ErrorHandler errorHandler) throws IOException, ParserConfigurationException, SAXException {
		this(new InputSource(new FileInputStream(configFile)), (ChainedSettings)null, errorHandler);
	}
	public XmlConfig(String configString) throws IOException, ParserConfigurationException, SAXException {
		this(new InputSource(new StringReader(configString)), (ChainedSettings)null, null);
	}
	public XmlConfig(InputSource configSource, ChainedSettings defaults, ErrorHandler errorHandler) throws IOException, ParserConfigurationException, SAXException {
		// No settings map is passed up; values come from the parsed document through the cache
		// below, and defaults go to the parent.
		super(defaults, (Map)null);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (errorHandler != null)
			builder.setErrorHandler(errorHandler);

		// The whole source is consumed here. Later lookups read only this tree, so changes to the
		// source after construction are not seen.
		this.document = builder.parse(configSource);
	}

	/**
	 * Converts a dotted property name (with zero-based ".n" indices) into an XPath expression
	 * against the config document.
	 */
	public static String toXPath(String property) {
		// Each ".n" becomes a one-based XPath position. Example: "parts.0.file" becomes
		// "parts[1].file", which the rewrites turn into "/encryption/parts/part[1]/file".
		java.util.regex.Matcher m = indexPattern.matcher(property);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, '[' + Integer.toString(Integer.parseInt(m.group(1))+1) + ']');
		}
		m.appendTail(sb);
		property = sb.toString();
	
		for (int i = 0; i < pathRewrites.length; ++i)
			property = property.replaceAll(pathRewrites[i][0], pathRewrites[i][1]);
		return property;
	}

	/**
	 * Stores each attribute as path@name. For example, an element at "server" with port="25" gives
	 * "server@port" = "25". Nodes with no attribute map, such as text nodes, add nothing.
	 */
	private void collectAttributes(Properties result, Node node, String path) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			int count = attributes.getLength();
			for (int i = 0; i < count; ++i) {
				Node attribute = attributes.item(i);
				result.setProperty(path + '@' + attribute.getNodeName(), attribute.getNodeValue());
			}
		}
	}

	/**
	 * Build a flat (dotted hierarchical member access) representation of a structured XML config file
	 * <b>Note:</b> This sparsely encoded form is not oriented toward regenerating a config file, just using one
	 */
	private void flattenNode(Properties result, Node node, String propertyPrefix) {
		// propertyPrefix is the dotted name built so far. It is null for the root's direct
		// children, so their names start without a prefix.
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			NodeList children = node.getChildNodes();
			String nodeName = node.getNodeName();
			String parentPrefix = propertyPrefix != null? propertyPrefix + '.': "";
			int childCount = children.getLength();
			int partIndex = 0;
			// An empty element has no text child to trigger attribute collection, so its
			// attributes are stored under its own name here.
			if (childCount == 0) {
				collectAttributes(result, node, parentPrefix + nodeName);
			}
			for (int i = 0; i < childCount; ++i) {
				Node child = children.item(i);

				// The joined value is rebuilt from all children on each pass of the outer loop, so
				// every pass writes the same property.
				if (nodeName.equals("algorithms")) {
					// collect name/text pairs of the algorithm entries
					List pairs = new java.util.ArrayList();
					NodeList children2 = node.getChildNodes();
					for (int i2 = 0; i2 < children2.getLength(); i2++) {
						Node alg = children2.item(i2);
						short nodeType = alg.getNodeType();
						if (nodeType == Node.ELEMENT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
							String[] pair = {alg.getNodeName(), alg.getTextContent()};
							pairs.add(pair);
						}
					}
					result.setProperty(parentPrefix + nodeName, joinSemicolon(flattenPairs((String[][])pairs.toArray(new String[0][2]))));
				} else if (nodeName.equals("parts")) {						
						// Element children of parts are numbered in order, which is the
						// same count recorded in parts.count below.
						if (child.getNodeType() == Node.ELEMENT_NODE)
							flattenNode(result, child, parentPrefix + "parts." + partIndex++);
				} else if ((nodeName.equals("plain") || nodeName.equals("shaed")) && parentPrefix.endsWith("keys.")) {
						// Under keys, element children of plain or shaed are numbered from zero,
						// the same way as parts, giving names such as "keys.plain.0".
						if (child.getNodeType() == Node.ELEMENT_NODE)
							flattenNode(result, child, parentPrefix + nodeName + '.' + partIndex++);
				} else if ((nodeName.equals("key") && parentPrefix.contains("keys.")) || (nodeName.equals("part") && parentPrefix.contains("parts.")))
					flattenNode(result, child, propertyPrefix);
				else if (nodeName.equals("proxies")) {
					// Like key under keys and part under parts, the wrapper passes its own prefix
					// down, so its name never appears in property names.
					flattenNode(result, child, propertyPrefix);
				} else if (nodeName.equals("proxy") && child.getChildNodes().getLength() > 0) {
					// Builds "proxy.<name attribute>" so that children map to names such as
					// "proxy.a.host", which toXPath's proxy rule turns back into a lookup by name.
					// A proxy reaching this branch must carry a name attribute.
					flattenNode(result, child, parentPrefix + "proxy" + '.' + node.getAttributes().getNamedItem("name").getNodeValue());
				} else {
					// Finds this element's one-based position among same-named siblings. The
					// suffix is added only when there are several. For example, the second of two
					// host siblings becomes "host[2]".
					Node parent = node.getParentNode();
					NodeList siblings = parent.getChildNodes();
					int count = 0, v = 0;
					for (int s = 0; s < siblings.getLength(); ++s) {
						Node sibling = siblings.item(s);
						if (nodeName.equals(sibling.getNodeName())) {
							++count;
							if (node == sibling)
								v = count;
						}
					}
					flattenNode(result, child, parentPrefix + nodeName + (count > 1? "[" + v + "]": ""));
				}
			}
			// The count stored here is the number of element children, for parts and keys alike.
			if (nodeName.equals("parts") || (parentPrefix.contains("keys.") && (nodeName.equals("plain") || nodeName.equals("shaed")))) {
				result.setProperty(parentPrefix + nodeName + ".count", Integer.toString(partIndex));
			}
		} break;
		case Node.CDATA_SECTION_NODE:
		case Node.TEXT_NODE:			
			// Text with no prefix, such as whitespace directly under the root, is ignored.
			if (propertyPrefix != null) {
				// A bare "proxy" prefix skips attribute collection, so a proxy's name attribute is
				// not stored under that prefix.
				if (!propertyPrefix.equals("proxy"))
					collectAttributes(result, node.getParentNode(), propertyPrefix);

				// Whitespace-only text between elements sets nothing. A later text node under the
				// same prefix overwrites an earlier value.
				String value = node.getTextContent().trim();
				if (value.length() > 0) {
					if (result.containsKey(propertyPrefix))
						System.out.println(propertyPrefix + "exists already");
					result.setProperty(propertyPrefix, value);
				}
			}
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected Vector loadParts() {
		Vector list;
		// A cached list is returned as the same Vector instance on every call.
		if (hasSetting("PARTS[]"))
			list = (Vector)cache.get("PARTS[]");
		else {
			list = new Vector();
			String xpathExpr = "/" + rootElement + "/parts/part";
			NodeList parts;
			String file = null;
			String desc = null;
			String html = null;
			String data = null;
			int format = 0, flags = 0;
			try {
				parts = (NodeList)xpath.evaluate(xpathExpr, document, XPathConstants.NODESET);
				for (int i3 = 0; i3 < parts.getLength(); i3++) {
					NodeList part = parts.item(i3).getChildNodes();
					// Resetting per part means a missing child element gives null or zero rather
					// than the previous part's value.
					file = null; desc = null; html = null; data = null; format = 0; flags = 0;
					for (int i2 = 0; i2 < part.getLength(); i2++) {
						Node partElem = part.item(i2);
						String partKey = partElem.getNodeName();
						if (partKey.equals("file"))
							file = partElem.getTextContent();
						else if (partKey.equals("type"))
							format = parseFormat(partElem.getTextContent());
						else if (partKey.equals("desc")) {
							// Only text and html children of desc are read; if one repeats, the
							// last one wins.
							NodeList descNodes = partElem.getChildNodes();
							for (int nd = 0; nd < descNodes.getLength(); nd++) {
								Node descNodesItem = descNodes.item(nd);
								String descNode = descNodesItem.getNodeName();
								if (descNode.equals("text"))
									desc = descNodesItem.getTextContent();
								else if (descNode.equals("html"))
									html = descNodesItem.getTextContent();
							}
						} else if (partKey.equals("flags"))
							flags = Integer.parseInt(partElem.getTextContent());
						else if (partKey.equals("data"))
							data = partElem.getTextContent();
					}
					// Parts passed to Resource are numbered from one here, while flattenNode
					// numbers them from zero.
					list.add(new Resource(file, format, html, desc, flags, data, i3+1));
				}
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("Can't find \"" + xpathExpr + '"', e);
			}
			cache.put("PARTS[]", list);
		}
		return list;
	}
	public Properties getProperties() {
		Properties result;

		result = new Properties();
		// Finds the root by name. If no document child is named rootElement, the result is empty.
		// The root's own attributes, such as the account id, are left out because only its
		// children are flattened.
		NodeList children2 = document.getChildNodes();
		NodeList children = null;
		for (int i2 = 0; i2 < children2.getLength(); i2++) {
			Node child = children2.item(i2);
			if (child.getNodeName().equals(rootElement)) {
				children = child.getChildNodes();
				break;
			}
		}
		if (children != null)
			for (int i = 0; i < children.getLength(); i++)
				flattenNode(result, children.item(i), null);
		return result;
	}
	@Override
	public String[][] resolvePairs(String[][] defaultList) {
		String[][] result;
		// The resolved pairs are cached, so defaultList is consulted here only when the document
		// has no algorithms element.
		if (hasSetting("ALGORITHMS[][]"))
			result = (String[][])cache.get("ALGORITHMS[][]");
		else {
			String xpathExpr = "/" + rootElement + "/" + "algorithms";
			java.util.Collection list = new java.util.ArrayList();
			try {
				// When algorithms is absent, defaultList is returned without caching, so later
				// calls search the document again.
				Node system = (Node)xpath.evaluate(xpathExpr, document, XPathConstants.NODE);
				if (system == null)
					return defaultList;
				// Every child element becomes a pair. Whitespace text nodes between elements are
				// skipped.
				NodeList systemNodes = system.getChildNodes();
				for (int i=0; i < systemNodes.getLength(); i++) {
					String[] pair = new String[2];
					Node alg = systemNodes.item(i);
					if (alg.getNodeType() != Node.ELEMENT_NODE)
						continue;
					pair[0] = alg.getNodeName().trim();
					pair[1] = alg.getTextContent();
					CryptoConfig.getOperationIndex(pair[0]);
					list.add(pair);
				}
				// Caching happens only on this path, when the algorithms element exists.
				result = (String[][])list.toArray(new String[list.size()][]);
		        cache.put("ALGORITHMS[][]", result);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("Can't find \"" + xpathExpr + '"', e);
			}
		}
		return result;
	}
	@Override
	protected byte[][] loadKeys(String keyClass, String keyAlgo) {
		// The key includes both arguments, so each class and algorithm combination is cached
		// separately.
		String cacheKey = "KEYS[][]." + keyClass + '.' + keyAlgo;
		java.util.Collection list;

		if (hasSetting(cacheKey))
        	list = (java.util.Collection)cache.get(cacheKey);
        else {
			String xpathExpr = "/" + rootElement + "/keys/" + keyClass + "/key";
			try {
				// Key texts are converted to bytes in document order, one entry per key element
				// under keys/<keyClass>.
				NodeList nl = (NodeList)xpath.evaluate(xpathExpr, document, XPathConstants.NODESET);
				if (nl.getLength() > 0) {
					list = new java.util.ArrayList();
					for (int i = 0; i < nl.getLength(); i++)
						list.add(StringConversion.stringToBytes(nl.item(i).getTextContent()));
				} else {
					// This falls back to a single key from the setting "key.<keyAlgo>", which
					// toXPath maps to "/encryption/key/<keyAlgo>".
					String key = getSetting("key" + '.' + keyAlgo);
					if (key != null) {
						list = new java.util.ArrayList();
						list.add(StringConversion.stringToBytes(key));
					} else
						list = null;
				}
				// A null list is cached too, so a class with no keys is not searched again and
				// yields null.
				cache.put(cacheKey, list);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("Can't find \"" + xpathExpr + '"', e);
			}
        }
		return list != null? (byte[][])list.toArray(new byte[list.size()][]): (byte[][])null;
	}
	@Override
	protected String getSetting(String property) {
		String result;
		if (this.hasSetting(property))
			result = (String)cache.get(property);
		else {
			String xpathProperty = toXPath(property);
			try {
				// As a NODE result, only the first match is used. Its text content includes the
				// text of all its descendants.
				Node node = (Node)xpath.evaluate(xpathProperty, document, XPathConstants.NODE);
				result = node != null? node.getTextContent(): null;
			} catch (XPathExpressionException e) {
				try {
					// expressions such as count(...) yield no node; evaluate them as a string, "0" meaning absent
					String trial = (String)xpath.evaluate(xpathProperty, document);
					result = trial.equals("0")? null: trial;
				} catch (XPathExpressionException e2) {
					throw new IllegalArgumentException("XPath " + xpathProperty + " failed for property " + property, e2);
				}
			}
			// Null is cached as well, so hasSetting becomes true even for absent properties.
			cache.put(property, result);
		}
		return result;
	}
	@Override
	protected boolean hasSetting(String property) {
		// This reflects only what has already been looked up. A property present in the document
		// reads as false until it is first requested.
		return cache.containsKey(property);
	}

}
