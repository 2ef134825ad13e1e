/*
 * Loads the built-in localized texts from disk for each locale key. These are properties files for
 * the envelope, library and message bar, notification bodies as text and HTML, and
 * domain-to-content-type rows from an XML configuration file. Each location comes from the
 * constructor's Properties, or else from a path derived from the configuration base path. Load
 * failures do not throw: they are logged and collected as problem strings in a list, together with
 * key mismatches found between locales after each properties set is read.
 */
package com.norsarix.envelope;

import com.norsarix.config.ConfigProvider;
import com.norsarix.build.BuildInfo;
import com.norsarix.envelope.config.LocaleRegistry;
import com.norsarix.properties.PropertyFileLoader;
import com.norsarix.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizedMessages extends LocalizedTextSource {
	private static Logger logger;
	/**
	 * Locale keys taken from getLocales() at construction. Each key becomes a subdirectory path by
	 * replacing underscores with the file separator.
	 */
	private Set localeKeys = null;
	/**
	 * Stays null until the first problem is recorded.
	 */
	private ArrayList problems = null;
	private String configDir;
	private File pxeConfFile;
	private String envelopeDir;	
	private String notificationsDir;	
	private String websafeDir;	

	static {
		logger = Logger.getLogger(LocalizedMessages.class);
	}
	
	public LocalizedMessages() {
		this(new Properties());
	}
	
	public LocalizedMessages(Properties defaults) {
		localeKeys = getLocales().keySet();
		configDir = ConfigProvider.getService().getBasePath();
		pxeConfFile = new File(defaults.getProperty("pxeconf.xml", configDir + "pxeconf.xml"));
		// The envelope text default points to client/text under the parent of the configuration
		// base path.
		envelopeDir = defaults.getProperty("envelopeText.dir", configDir + File.separator + ".." + File.separator + "client" + File.separator + "text");												 
		notificationsDir = defaults.getProperty("notifications.dir", configDir + "notifications");
		websafeDir = defaults.getProperty("websafe.dir", configDir + "websafe");
	}
	
	private void logError(String message, Exception e) {
		addProblem(message);
		logger.error(message, e);
	}
	
	/**
	 * Compares each locale's key set only with the first locale the iteration yields, and reports
	 * keys missing in both directions. For example, if the first locale is en with {a, b} and fr
	 * has {a, c}, b is reported missing from fr and c is reported missing from en.
	 */
	private void checkLocaleConsistency(String fileName, Map localized) {
		String firstLocale = null;
		Set keySet = null;
		
		Iterator iter = localized.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String locale = (String) entry.getKey();
			Set thisKeySet = ((Map) entry.getValue()).keySet();
			if(keySet == null) {
				firstLocale = locale;
				keySet = thisKeySet;
			} else {
				if(!keySet.equals(thisKeySet)) {
					reportMissingKeys(keySet, thisKeySet, fileName, firstLocale, locale);
					reportMissingKeys(thisKeySet, keySet, fileName, locale, firstLocale);
				}
			}
		}
	}
	
	private void addProblems(List p) {
		if(problems == null) {
			problems = new ArrayList();
		}
		problems.addAll(p);
	}
	
	private void reportMissingKeys(Set firstKeys, Set secondKeys, String fileName, 
										 String firstLocale, String secondLocale
										) {
		// Computes firstKeys minus secondKeys on a copy, so neither argument changes, and adds one
		// problem line per missing key.
		Set missing = new HashSet(firstKeys);
		missing.removeAll(secondKeys);
		Iterator iter = missing.iterator();
		while(iter.hasNext()) {
			addProblem("Property " + "\"" + iter.next() + "\"" + " from " + fileName + ".properties" + " exists in locale, " + firstLocale + 
                       " but is missing from locale " + secondLocale
                      );
		}
	}	
	
	private Map loadLocalized(String filePrefix, String keyPrefix) {
		if(keyPrefix == null) {
			keyPrefix = "";
		}
		Map localized = new HashMap(); 
		Iterator iter = localeKeys.iterator();
		while(iter.hasNext()) {
			String localeKey = (String) iter.next();		
			// For example, with a Unix separator the key en_US maps to the directory en/US under
			// the envelope text directory.
			String localeDir = localeKey.replace('_', File.separatorChar);
			File localFile = new File(envelopeDir, localeDir + File.separator + filePrefix + ".properties");
			// A locale without this file is skipped silently. loadMessages, by contrast, records a
			// missing file as a problem.
			if(localFile.exists()) {
				try {
					Map symbolTable = new HashMap();
					symbolTable.put("locale.dir", localeDir);
					symbolTable.put("websafe.dir", websafeDir);
					symbolTable.put("config.dir", configDir);
					PropertyFileLoader loader = new PropertyFileLoader(symbolTable);
					loader.load(localFile);
					List p = loader.getList();
					// A non-null list from the loader is treated as errors: its entries are
					// recorded and this locale gets no properties.
					if(p != null) {
						addProblems(p);
						continue;
					}
					
					Properties props = new Properties();
					Enumeration iter2 = loader.propertyNames();
					while(iter2.hasMoreElements()) {
						String property = (String) iter2.nextElement();
						// Each key gets keyPrefix in front. The library uses "_", so a property
						// named title is stored as _title.
						props.put(keyPrefix + property, loader.getProperty(property));
					}
					
					localized.put(localeKey, props);
				} catch (FileNotFoundException e) {
					logError("File " + "\"" + localFile.getAbsolutePath() + "\"" + " not found", e);
				} catch (IOException e) {
					logError("Unable to load " + "\"" + localFile.getAbsolutePath() + "\"", e);
				}
			}
		}
		// Only locales that loaded are compared, so a locale whose file failed produces no
		// missing-key reports.
		checkLocaleConsistency(filePrefix, localized);

		return Collections.unmodifiableMap(localized);
	}
	
	private void addProblem(String problem) {
		if(problems == null) {
			problems = new ArrayList();
		}
		problems.add(problem);
	}
	
	/**
	 * Reads notificationsDir/<locale path>/PostXMessage.<fileExt> for every locale as UTF-8 text.
	 * A missing or unreadable file is logged and recorded, and that locale is left out of the
	 * returned read-only map.
	 */
	private Map loadMessages(String fileExt) {
		Map localized = new HashMap(); 
		Iterator iter = localeKeys.iterator();
		while(iter.hasNext()) {
			String localeKey = (String) iter.next();		
			String localeDir = localeKey.replace('_', File.separatorChar);
			File localFile = new File(notificationsDir, localeDir + File.separator + "PostXMessage." + fileExt);
			try {
				String value = new String(FileUtils.readFileToByteArray(localFile), "UTF-8");
				localized.put(localeKey, value);
			} catch (FileNotFoundException e) {
				logError("File " + "\"" + localFile.getAbsolutePath() + "\"" + " not found", e);
			} catch (IOException e) {
				logError("Unable to load " + "\"" + localFile.getAbsolutePath() + "\"", e);
			}
		}

		return Collections.unmodifiableMap(localized);
	}

	public long getAccountId() {
		return 0;
	}

	protected String computeId() {
		return BuildInfo.getVersionString(true);
	}

	protected Map buildLocales() {
		return LocaleRegistry.getInstance().getNativeNames();
	}

	protected Map loadBodyText() {
		return loadMessages("txt");
	}

	protected Map loadBodyHtml() {
		return loadMessages("html");
	}

	protected Map loadEnvelope() {
		return loadLocalized("envelope", null);
	}

	protected Map loadLibrary() {
		return loadLocalized("library", "_");
	}

	protected Map loadMessageBar() {
		return loadLocalized("messagebar", null);
	}
	
	protected String[][] loadContentTypes() {
		String[][] temp = null;
		
		try {
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expr = xpath.compile("//DomainMapping");
			if(pxeConfFile.exists()) {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// Keep external entities out of the configuration parse
				try {
					builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// Parser doesn't support these features; parse with its defaults
				}
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document doc = builder.parse(pxeConfFile);

				NodeList results = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
				// Keyed by label in document order. When several DomainMapping elements share a
				// label, only the first is kept.
				LinkedHashMap domainHash = new LinkedHashMap();
				for(int i = 0; i < results.getLength(); i++) {
					Node node = results.item(i);
					// A mapping without a label, or an entry without a name or value, gives a null
					// node here. The exception that follows is caught below, so the whole table
					// falls back to the catch-all row alone.
					Node labelNode = node.getAttributes().getNamedItem("label");
					String label = labelNode.getNodeValue();
					// Index 0 holds the DomainNamePattern and index 1 the ContentType. Either
					// stays null if its entry is absent, and a repeated entry name keeps its last
					// value.
					String[] domainPattern = new String[2];
					
					NodeList innerNodes = node.getChildNodes();
					for(int j = 0; j < innerNodes.getLength(); j++) {
						Node innerNode = innerNodes.item(j);
						if(innerNode.getNodeName().equals("entry")) {
							NamedNodeMap inner = innerNode.getAttributes();
							Node namePart = inner.getNamedItem("name");
							String innerName = namePart.getNodeValue();
							Node valuePart = inner.getNamedItem("value");
							String innerValue = valuePart.getNodeValue();
							if(innerName.equals("DomainNamePattern")) {
								domainPattern[0] = innerValue;
							} else if(innerName.equals("ContentType")) {
								domainPattern[1] = innerValue;
							}
						}
					}
					
					if(!domainHash.containsKey(label)) {
						domainHash.put(label, domainPattern);
					}
				}

				// Copy the patterns, leaving the last row for the catch-all entry
				int listSize = domainHash.size();
				Collection domainPatterns = domainHash.values();
				Iterator iter = domainPatterns.iterator();
				// With two distinct labels this allocates three rows, and the third receives the
				// catch-all below.
				temp = new String[listSize + 1][2];
				for(int i = 0; i < domainPatterns.size(); i++) {
					temp[i] = (String[]) iter.next();
				}
			}
		} catch (IOException e) {
			logError("Unable to load " + "\"" + pxeConfFile.getAbsolutePath() + "\"", e);
		} catch (Exception e) {
			logError("Unable to parse " + "\"" + pxeConfFile.getAbsolutePath() + "\"", e);
		}
		
		
		// Null here means the file was missing or could not be read or parsed.
		if(temp == null) {
			temp = new String[1][2];
		}
		
		// The catch-all always takes the last row, so every returned table has at least one row.
		temp[temp.length - 1][0] = ".*";
		temp[temp.length - 1][1] = "application/octet-stream";
		return temp;
	}
}
