/*
 * Log severities, each with a one-letter code stored in the LogType column; fromCode looks up that
 * code, and fromName looks up a display name such as "Warning".
 */
package com.cisco.bce.dbObject;

import java.util.HashMap;
import java.util.Map;

public enum LogLevel
{
	DEBUG("D"), INFO("I"), WARN("W"), ERROR("E");

	private String code;
	private static Map byCode = new HashMap();
	private static Map byName = new HashMap();

	/**
	 * This block runs after the four constants exist, so the maps can hold them; lookups are
	 * case-sensitive and unknown keys return null.
	 */
	static
	{
		byCode.put("D", DEBUG);
		byCode.put("I", INFO);
		byCode.put("W", WARN);
		byCode.put("E", ERROR);

		byName.put("Debug", DEBUG);
		byName.put("Info", INFO);
		byName.put("Warning", WARN);
		byName.put("Error", ERROR);
	}

	private LogLevel(String code)
	{
		this.code = code;
	}

	public static LogLevel fromCode(String type)
	{
		return (LogLevel) byCode.get(type);
	}

	public static LogLevel fromName(String type)
	{
		return (LogLevel) byName.get(type);
	}

	public String getCode()
	{
		return code;
	}
}
