/*
 * Marker type that adds nothing to ProfileConfigurer; MessageTemplateConfig implements it.
 */
package com.norsarix.envelope3;

public interface EnvelopeConfig extends com.norsarix.envelope.config.ProfileConfigurer
{
}
