package com.norsarix.keyserver.info;

import com.norsarix.keyserver.response.AccountStatus;

/**
 * Result object of getInfo() request
 */
public interface MessageInformation extends AccountStatus 
{
	/**
	 * total number of recipients reported by the keyserver.
	 */
	public int getRecipientCount();
	
	/**
	 * Holds only the records returned in this page, which may be fewer than getRecipientCount().
	 */
	public RecipientInfo[] getRecipients();
}
