/*
 * Callback run by EnvelopeConfigLoader after a configuration file or document is freshly parsed.
 */
package com.norsarix.envelope.config;

public abstract interface EnvelopeConfigListener
{
  public abstract void onConfigLoaded();
}
