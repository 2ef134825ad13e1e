package com.cisco.bce.activation;

import javax.activation.CommandInfo;
import javax.activation.DataSource;

/**
 * The AndroidCommandMap provides access to the commands and data content
 * handlers available for MIME types. <p>
 *
 * @see AndroidMailcapCommandMap
 */
public abstract class AndroidCommandMap {
	/**
	 * The default CommandMap, created on first use.
	 */
	private static AndroidCommandMap defaultCommandMap = null;
	/**
	 * Get the default command map. <p>
	 * If the <code>defaultCommandMap</code> instance hasn't been initialized
	 * yet, the default implementation class <code>AndroidMailcapCommandMap</code>
	 * is instantiated.
	 *
	 * @see AndroidMailcapCommandMap
	 */
	public static AndroidCommandMap getDefaultCommandMap() {

		// Created on the first call and reused. The field is private and assigned only here, so
		// the default is always an AndroidMailcapCommandMap.
		if (defaultCommandMap == null)
			defaultCommandMap = new AndroidMailcapCommandMap();

		return defaultCommandMap;
	}

	/**
	 * Get the data content handler for the specified MIME type.
	 *
	 * @param mimeType - the MIME type
	 */
	public abstract AndroidDataContentHandler createDataContentHandler(String mimeType);


	/**
	 * Get all the preferred commands for this mime type.
	 *
	 * @param mimeType - the MIME type
	 * @return all preferred commands that are supported for the type
	 */
	public abstract CommandInfo[] getPreferredCommands(String mimeType);


	/**
	 * Get all the commands for the specified type.
	 * @param mimeType the MIME type
	 * @return array of CommandInfo objects
	 */
	public abstract CommandInfo[] getAllCommands(String mimeType);
	/**
	 * Get the command for a specified MIME type and command name.
	 *
	 * @param mimeType - the MIME type
	 * @param cmdName - the command name
	 * @return the CommandInfo object describing the command
	 */
	public abstract CommandInfo getCommand(String mimeType, String cmdName);


	/*
	 * The following methods call their corresponding methods without
	 * the DataSource, which is ignored.
	 */

	/**
	 * Get the data content handler for a specified MIME type.
	 * Call <code>createDataContentHandler(String)</code>.
	 *
	 * @param mimeType the MIME type
	 * @return the DataContentHandler object
	 */
	public AndroidDataContentHandler createDataContentHandler(String mimeType,
															  DataSource ds) {
		// The DataSource is never read, so any value, including null, gives the same result as the
		// one-argument form.
		return createDataContentHandler(mimeType);
	}

	/**
	 * Get all the preferred commands for this MIME type.
	 * Call <code>getPreferredCommands(String)</code>.
	 *
	 * @param mimeType MIME type
	 * @param ds DataSource from which to get the data
	 * @return all preferred commands that are supported for the type
	 */
	public CommandInfo[] getPreferredCommands(String mimeType, DataSource ds) {
		// The DataSource is never read. Subclasses that need it must override this overload.
		return getPreferredCommands(mimeType);
	}

	/**
	 * Get all the commands corresponding to the specified
	 * MIME type.  Call <code>getAllCommands(String)</code>.
	 *
	 * @param mimeType MIME type
	 * @param ds DataSource from which to get the data
	 * @return array of CommandInfo objects
	 */
	public CommandInfo[] getAllCommands(String mimeType, DataSource ds) {
		// The DataSource is never read. Subclasses that need it must override this overload.
		return getAllCommands(mimeType);
	}

	/**
	 * Get the command for a specified MIME type and command name.
	 * Call <code>getCommand(String, String)</code>.
	 *
	 * @param mimeType MIME type
	 * @param cmdName command name
	 * @param ds DataSource from which to get the data
	 * @return the command CommandInfo object
	 */
	public CommandInfo getCommand(String mimeType, String cmdName, DataSource ds) {
		// The DataSource is never read, so the result depends only on mimeType and cmdName.
		return getCommand(mimeType, cmdName);
	}

}
