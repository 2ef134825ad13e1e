/*
 * Envelope information that also exposes a parameters map from a response.
 */
package com.norsarix.keyserver.response;

import com.norsarix.envelope.config.EnvelopeInfo;

import java.util.Map;

public interface MapResponse extends EnvelopeInfo {
	/**
	 * @return details
	 */
	public Map getParameters();
}
