package com.cisco.bce.resources;

/**
 * Readable interface for accessing string resources inside BCE Framework
 * 
 */
public interface StringResources {

	/**
	 * Gets the string value of the string resource with given resource ID
	 * 
	 * @param resourceId
	 *            The resource ID for the string
	 * @return the string value of the resource
	 */
	public String getString(int resourceId);

	/**
	 * Gets the formatted string value of the string resource with the given
	 * resource ID
	 * 
	 * @param resourceId
	 *            The resource ID for the string
	 * @param formatArgs
	 *            The format argument(s)
	 * @return the formated string value of the resource
	 */
	public String getString(int resourceId, Object... formatArgs);

	/**
	 * Gets the string array value of the resource with given resource ID
	 * 
	 * @param resourceId
	 *            The resource ID for the string array
	 * @return the string array value of the resource
	 */
	public String[] getStringArray2(int resourceId);
	
	/**
	 * Gets the boolean value of the string resource with the given resource ID
	 * 
	 * @param resourceId
	 *            The resource ID for the boolean
	 * @return the boolean value of the resource
	 */
	public boolean getBoolean2(int resourceId);
	
	/**
	 * Gets the string formatted by quantity
	 */
	public String formatString(int pluralResId, int count, Object... formatArgs); 

}
