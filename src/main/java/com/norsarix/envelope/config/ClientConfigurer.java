/*
 * Configurer contract that also exposes client info and accepts a client name.
 */
package com.norsarix.envelope.config;

public abstract interface ClientConfigurer
  extends EnvelopeConfigurer
{
  public abstract ClientInfo getClientInfo();
  
  public abstract void setClientName(String paramString);
}
