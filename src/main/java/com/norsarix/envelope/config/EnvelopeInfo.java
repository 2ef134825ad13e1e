package com.norsarix.envelope.config;

/**
 * Identifies an item by a short numeric code and a name.
 */
public abstract interface EnvelopeInfo
{
  public abstract short getCode();
  
  public abstract String getName();
}
