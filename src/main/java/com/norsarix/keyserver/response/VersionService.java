/*
 * Envelope configurer whose single method, fetchVersion, returns a MapResponse.
 */
package com.norsarix.keyserver.response;

import com.norsarix.envelope.config.EnvelopeConfigurer;

public interface VersionService extends EnvelopeConfigurer
{
    public MapResponse fetchVersion();
}
