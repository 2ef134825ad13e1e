package com.norsarix.keyserver.info;

/**
 * Used for set info request to keyserver.
 */
public interface SetInfoRequest extends KeyServerCredentials
{
}
