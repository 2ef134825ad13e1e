/*
 * Marker configurer type; it adds nothing to EnvelopeConfigurer.
 */
package com.norsarix.envelope.config;

public abstract interface ProfileConfigurer
  extends EnvelopeConfigurer
{}
