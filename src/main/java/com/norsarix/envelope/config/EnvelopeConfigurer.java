/*
 * Client contract that also takes extra configuration maps and a configuration file path; setting
 * the file may throw EnvelopeException.
 */
package com.norsarix.envelope.config;

import java.util.Map;

import com.norsarix.envelope3.EnvelopeException;

public abstract interface EnvelopeConfigurer
  extends EnvelopeClient
{
  public abstract void addEnvelopeConfig(Map paramMap);
  
  public abstract void setEnvelopeConfigFile(String paramString)
    throws EnvelopeException;
}
