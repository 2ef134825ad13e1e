package com.norsarix.keyserver.info;

import com.norsarix.envelope.config.ProfileConfigurer;

/**
 * A caller supplies either a plain password or a hash, not both; the second setter throws.
 */
public interface KeyServerCredentials extends ProfileConfigurer
{
	/**
	 * explicitly provides sender's keyserver password hash.
	 * @param hash a SHA-1 hash of the plain password as byte array.
	 * @throws KeyServerException
	 */
	public void setPasswordHash(byte[] hash) throws KeyServerException;

	/**
	 * sets the account sender.
	 * @param sender the sender email address.
	 */
	public void setSender(String sender);
	
	/**
	 * explicitly provides sender's keyserver plain password.
	 * @param plain_password the plain password of the sender
	 * @throws KeyServerException
	 */
	public void setPlainPassword(String plain_password) throws KeyServerException;

}
