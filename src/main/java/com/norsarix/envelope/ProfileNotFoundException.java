/*
 * Checked exception for a missing envelope profile; the name-taking constructor also puts the
 * profile name into its message.
 */
package com.norsarix.envelope;

/**
	Thrown to indicate that a requested envelope profile was not found.
*/
public class ProfileNotFoundException extends java.lang.Exception
	{
	private String profileName;
	public ProfileNotFoundException()
		{
		super("requested envelope profile not found");
		}
	public ProfileNotFoundException(String profileName)
		{
		super("requested envelope profile `" + profileName + "' not found");
		this.profileName = profileName;
		}
	}
