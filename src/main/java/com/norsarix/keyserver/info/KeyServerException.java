/*
 * Checked exception that pairs a message with a short status code, which getCode returns.
 */
package com.norsarix.keyserver.info;

public class KeyServerException extends Exception
{
	private short errorCode = -1;

	public KeyServerException(String msg, short errorcode)
	{
		super(msg);
		this.errorCode = errorcode;
	}
	public short getCode()
	{
		return this.errorCode;
	}
}
