/*
 * Envelope info that also supplies a map of locales.
 */
package com.norsarix.envelope.config;

import java.util.Map;

public abstract interface PropertyMapSource
  extends EnvelopeInfo
{
  public abstract Map getLocales();
}
