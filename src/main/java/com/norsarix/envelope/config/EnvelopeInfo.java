/*
 * Response info whose default code and name reuse the status and error values.
 */
package com.norsarix.envelope.config;

public abstract interface EnvelopeInfo extends ResponseInfo
{
  public default short getCode() { return getStatus(); }
  
  public default String getName() { return getError(); }
}
