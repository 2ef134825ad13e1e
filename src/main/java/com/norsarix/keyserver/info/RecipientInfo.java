package com.norsarix.keyserver.info;

import java.io.Serializable;
import java.util.Map;

/**
 * Each getter reads its value from getParameters(), so results depend entirely on the keys present
 * in that map.
 */
public interface RecipientInfo extends Serializable
{
	/**
	 * returns the map of parameters.
	 */
	public Map getParameters();

	/**
	 * The message recipient.
	 */
	public String getTo();
	/**
	 * returns the message creation date.
	 */
	public long getCreateDate();
	/**
	 * returns if the message is flagged as signed.
	 */
	public boolean isSigned();

	/**
	 * returns message expiration date.
	 */
	public long getExpiryDate();

	/**
	 * returns the date the message was last opened.
	 */
	public long getLastOpenDate();

	/**
	 * returns the message status message. 
	 */
	public String getStatusMessage();

	/**
	 * returns the date that the message was last modified.
	 */
	public long getLastModifiedDate();
}
