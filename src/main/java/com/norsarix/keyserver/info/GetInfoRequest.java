package com.norsarix.keyserver.info;

/**
 * Used for get info request from keyserver. 
 */
public interface GetInfoRequest extends KeyServerCredentials
{
	/**
	 * sends get info request to the keyserver. 
	 * @return keyserver response 
	 */
	public MessageInformation getInfo();
	
	/**
	 * sets the start offset for the recipient list.
	 * @param sa <code>>=0</code>; a negative value leaves it unset.
	 */
	public void setRequestedCount(int sa);
	
	/**
	 * sets the number of the recipient info records that will be
	 * returned.
	 * @param max <code>>=0</code>; a negative value leaves it unset.
	 */
	public void setMaxCount(int max);
	
	/**
	 * sets sort by option.
	 * @param sb the sort key
	 */
	public void setSortBy(String sb);
	
	/**
	 * when set to false, the sorting order is reversed.
	 */
	public void setAscending(boolean asc);

}
