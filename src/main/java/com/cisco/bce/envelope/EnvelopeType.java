/*
 * The three kinds of envelope: CRES, REGISTERED and OFFLINE.
 */
package com.cisco.bce.envelope;

public enum EnvelopeType
{
  CRES,REGISTERED,OFFLINE;
  
  private EnvelopeType() {}
}
