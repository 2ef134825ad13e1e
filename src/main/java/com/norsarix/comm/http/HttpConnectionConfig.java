/*
 * Parses an XML file of httpConnection elements into named, configured HttpConnection objects kept
 * in the AbstractCommConfig store. For each element, load collects the text of its child elements
 * into a string map and picks the class to create: the static default class for the default name,
 * otherwise className. It then creates the object with the context class loader, configures it
 * with the map and name, and stores it. A load that yields no connection fails, and every parsing,
 * class-loading or configuring error is reported as ConfigException.
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.comm.AbstractCommConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class responsible to load the <code>HttpConnection</code> objects defined 
 * in a XML configuration file.<br>
 * The XML configuration file can have any number of <code>httpConnection</code>
 * elements. The allowed parameters for this XML configuration file are detailed
 * by the <code>HttpConnection</code> implementation. This class only interpretes
 * the following two:
 * <ul>
 *   <li>name: The name of the connection. Must be unique.</li>
 *   <li>className: The full class name of a <code>HttpConnection</code> implementation</li>
 * </ul>
 * This class will sequentially instantiate all <code>HttpConnection</code> objects defined
 * in the XML file and configure them. The established connections can be retrieved using
 * the <code>getHttpConnection</code> method.<br>
 * <i>Usually, you do not want to use HttpConnectionConfig directly</i>. Use
 * <code>HttpConnectionFactory</code> instead, as that class will cache
 * the <code>HttpConnectionConfig</code> objects instantiated.
 * @see com.norsarix.comm.http.HttpConnection
 * @see com.norsarix.comm.http.HttpConnectionFactory
 */
public class HttpConnectionConfig
	extends AbstractCommConfig
{
	//------------------
	// ATTRIBUTES
	//------------------
	/** Default HTTP connection type to be used **/
	public static Class defaultHttpConnectionClass = null;
	
	//------------------
	// METHODS
	//------------------
	/**
	 * Sets the class of the given connection as the one to instantiate for the
	 * connection named <code>HttpConnectionFactory.DEFAULT_NAME</code>, instead of
	 * the <code>className</code> given in the configuration file.
	 * @param aHttpConn Connection whose class is used. The class must implement
	 * com.norsarix.comm.http.HttpConnection interface.
	 */
	public static void setDefaultHttpConnection(HttpConnection aHttpConn)
	{
		// Affects only files loaded afterwards; the class needs a public no-argument constructor
		// because load creates it with newInstance.
		defaultHttpConnectionClass = aHttpConn.getClass();
	}
	
	/**
	 * Construct a <code>HttpConnection</code> configuration object reading the <code>HttpConnection</code> 
	 * implementations from the XML configuration file <code>file</code>.<br>
	 * To instantiate a <code>HttpConnectionConfig</code> for the first time, it is required to pass 
     * an <code>HttpConnectionConfig</code> file so it can try to open and parse. Once an 
	 * <code>HttpConnectionConfig</code> object has been created, it is possible to reload the 
     * configuration file using the <code>load</code> method.
     *
	 * @param file Configuration file for the Http Connection
	 * @throws ConfigException if unable to load the file, the file has invalid XML entries or
	 * unable to instantiate or configure any of the <code>HttpConnnection</code> entries.
	 */
	public HttpConnectionConfig(File file)
		throws ConfigException
	{
		super(file);
	}

	/** 
	 * Return the HttpConnection object that has been instantiated on the <code>load</code> method
	 * with the name of <code>name</code>.
	 *
	 * @param name Name of the <code>HttpConnection</code> object to retrieve. This name
	 * should be the same name as specified in the <code>name</code> attribute for the
	 * <code>HttpConnection</code> XML element in the configuration file.
	 * @return <code>HttpConnection</code> implementation
     * @throws ConfigException if unable to retrieve it
	 */
	public HttpConnection getHttpConnection(String name)
        throws ConfigException
	{
		return (HttpConnection)getCommObject(name);
	}

	@Override
	protected void load(File file)
		throws ConfigException
	{
		try {
			// Emptied first so that a reload drops connections absent from the new file.
			clearCommObjects();
            
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are never resolved from the configuration file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			Element root = doc.getDocumentElement();
			// Searches all descendants of the root, so httpConnection elements need not be direct
			// children.
			NodeList hNL = root.getElementsByTagName("httpConnection");

			for(int i = 0; i < hNL.getLength(); i++) {
				Node nl = hNL.item(i);

				// A missing name attribute raises NullPointerException here, which the catch below
				// turns into ConfigException.
				String name = nl.getAttributes().getNamedItem("name").getNodeValue();
				Map param = new HashMap();
				NodeList children = nl.getChildNodes();
				for(int j = 0; j < children.getLength(); j++) {
					Node n = children.item(j);
					if (n.getNodeType() != Node.ELEMENT_NODE) continue;
					Node w = n.getFirstChild();
					// Example: <max_retries> 3 </max_retries> gives max_retries="3". Empty
					// elements are skipped and only the first child node is read; if that child is
					// itself an element, its null node value makes the whole load fail.
					if (w != null) param.put(n.getNodeName().trim(),
                                             w.getNodeValue().trim());
				}
				
				String className = null;
				// The override class replaces className only for the element whose name equals
				// HttpConnectionFactory.DEFAULT_NAME.
				if (defaultHttpConnectionClass != null && name.equals(HttpConnectionFactory.DEFAULT_NAME)) {
					className = defaultHttpConnectionClass.getName();
				} else {
					className = (String)param.get("className");
				}
				// Entries without a usable className are skipped silently rather than rejected.
				if (className != null && className.trim().length() > 0) {
					ClassLoader cl = Thread.currentThread().getContextClassLoader();
					HttpConnection hc = (HttpConnection)cl
						.loadClass(className).newInstance();
					// The map still holds className and every other key; the connection receives
					// it whole.
					hc.configure(param, name);
					putHttpConnection(name, hc);
				}
			}
		} catch (Exception e) {
			// Wraps every failure with the file name, including ConfigException from a
			// connection's configure; the first failing entry stops the loop.
			throw new ConfigException("Unable to get parse configuration "
									  + file, e);
		}
		// Checked after the loop, so a file whose entries were all skipped still fails.
		if (getCommObjectsSize() == 0)
			throw new ConfigException("No httpConnection XML element found");
	}
	
	protected void putHttpConnection(String name, HttpConnection aHttpConn)
	{
		putCommObject(name, aHttpConn);
	}
}
