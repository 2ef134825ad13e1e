/*
 * Returns named HttpConnection objects from configuration files and parses each file at most once.
 * HttpConnectionConfig objects are cached by absolute path in a static map, and later lookups
 * reuse them. Omitted arguments fall back to connections.xml under ConfigProvider.getBasePath()
 * and to the name "default".
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.config.ConfigProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Convenience class to instantiate a <code>HttpConnection</code> object.<br>
 * This class is able to configure any object implementing <code>HttpConnection</code> 
 * interface. 
 */
public class HttpConnectionFactory
{
	//------------------
	// ATTRIBUTES
	//------------------
	private static Logger log = Logger.getLogger(HttpConnectionFactory.class);
	/**
	 * Keyed by absolute path, so "conf/x.xml" and its full path share one entry; once cached, a
	 * file is never reparsed through this class.
	 */
	private static Map httpConfig = new HashMap();
	
	/** Configuration file (connections.xml) used by default **/
	private static File defaultConfig = new File(ConfigProvider.getBasePath(), "connections.xml");

	/**
	 * Not final; HttpConnectionConfig compares element names against its current value when it
	 * loads a file.
	 */
	public static String DEFAULT_NAME = "default";
	
	//------------------
	// METHODS
	//------------------
	protected HttpConnectionFactory() {}	
	public static HttpConnectionConfig getDefaultConfig()
		throws ConfigException
	{
        // Returns the same cached object that getInstance uses for the default file.
        return getHttpConnectionConfig(defaultConfig);
    }
    
	private static HttpConnectionConfig getHttpConnectionConfig(File cfgFile)
		throws ConfigException
	{
		// A failing parse throws before the put, so nothing is cached and the next call tries the
		// file again.
		if (cfgFile == null) throw new ConfigException("HTTP configuration file not specified");
		String fName = cfgFile.getAbsolutePath();
		HttpConnectionConfig c = (HttpConnectionConfig)httpConfig.get(fName);
		if (c == null) {
			c = new HttpConnectionConfig(cfgFile);
			httpConfig.put(fName, c);
		}
		return c;
	}
	
	/**
	 * Obtains the default <code>HttpConnection</code> from the default configuration file.
     *
	 * @return <code>HttpConnection</code> implementation
	 * @throws ConfigException When the HttpConnection object cannot be found using the default configuration
	 * file.
	 */
	public static HttpConnection getInstance()
        throws ConfigException
	{
		return getInstance(null, null);
	}

	/** 
	 * Obtains the instance of <code>HttpConnection</code> 
     *
	 * @param name Connection object name
	 * @return <code>HttpConnection</code> implementation
	 * @throws ConfigException When the HttpConnection object cannot be found using the default configuration
     * file.
	 */
	public static HttpConnection getInstance(String name)
		throws ConfigException
	{
		return getInstance(name, null);
	}

	/** 
	 * Obtains the instance of <code>HttpConnection</code> 
	 * having name the same as <code>name</code> on configuration file <code>cfgFile</code>.
     *
	 * @param name Connection object name.
	 * @param cfgFile Configuration file where to search for the <code>HttpConnection</code> object.
     *
	 * @return <code>HttpConnection</code> implementation
	 * @throws ConfigException When the HttpConnection object cannot be configured given the defined
	 * configuration file.
	 */
	public static HttpConnection getInstance(String name, File cfgFile)
        throws ConfigException
	{
		// Example: getInstance(null, null) looks up "default" in the default file.
		HttpConnectionConfig c = getHttpConnectionConfig((cfgFile == null) ? defaultConfig : cfgFile);
		return c.getHttpConnection((name == null) ? DEFAULT_NAME : name);
	}
}
