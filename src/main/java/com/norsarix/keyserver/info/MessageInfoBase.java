/*
 * Gives typed access to one recipient record, held as a map of strings that the subclass supplies
 * through getParameters. Each getter looks up one key and parses it, and falls back to a default
 * when the key is absent.
 */
package com.norsarix.keyserver.info;

import java.util.Map;

/**
 *  provides base functionality for parsing recipient information returned by keyserver.
 *  
 */
public abstract class MessageInfoBase implements RecipientInfo 
{
	/**
	 * A value that is present but not numeric makes parseInt throw NumberFormatException instead
	 * of returning the default.
	 */
	private int getInt(String key, int def)
	{
		String value = getString(key);
		return value != null ? Integer.parseInt(value) : def; 
	}
	private long getLong(String key, long def)
	{
		String value = getString(key);
		return value != null ? Long.parseLong(value) : def;
	}
	private String getString(String key)
	{
		return (String)getParameters().get(key);
	}
	
	@Override
	public abstract Map getParameters(); 
	 
	public int getFlags()
	{
		return getInt("FLAGS", 0);
	}
	@Override
	public String getTo()           
	{
		return getString("to");
	}
	/**
	 * A missing date key gives -1, so callers must treat -1 as not set.
	 */
	@Override
	public long getCreateDate()     
	{
		return getLong("createDate", -1);
	}
	/**
	 * Example: FLAGS "3" gives 3 & 2 = 2, so the message is signed. FLAGS "1", or no FLAGS at all
	 * (read as 0), gives false.
	 */
	@Override
	public boolean isSigned()       
	{
		// bit 2 of the flags marks a signed message
		return 0 != (getFlags() & 2);
	}
	@Override
	public long getExpiryDate()     
	{
		return getLong("expiryDate", -1);
	}
	@Override
	public long getLastOpenDate()   
	{
		return getLong("lastOpenDate", -1);
	}
	@Override
	public String getStatusMessage() 
	{
		return getString("statusMsg");
	}
	@Override
	public long getLastModifiedDate()
	{
		return getLong("lastModifiedDate", -1);
	}
}
