/*
 * Client contract with a client type setter and a start call.
 */
package com.norsarix.envelope.config;

public abstract interface EnvelopeClient
{
  public abstract void setClientType(String paramString);
  
  public abstract void start();
}
