/*
 * Marker type for client info; it adds nothing to EnvelopeInfo.
 */
package com.norsarix.envelope.config;

public abstract interface ClientInfo
  extends EnvelopeInfo
{}
