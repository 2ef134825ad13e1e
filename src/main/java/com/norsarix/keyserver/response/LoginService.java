/*
 * Declares no members of its own and only extends EnvelopeConfigurer.
 */
package com.norsarix.keyserver.response;

import com.norsarix.envelope.config.EnvelopeConfigurer;

public interface LoginService extends EnvelopeConfigurer
{
}
